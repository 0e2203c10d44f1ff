/*
 * A concrete MessageDetailBinding2: one mapBindings walk fills an 18-slot array, with the root in
 * slot 0 and seventeen id'd views in slots 1 to 17. The constructor casts those views into the
 * superclass fields and tags the root with this binding. There are no variables or observed
 * fields, so a dirty flag is the only state. Construction and invalidateAll set it and schedule a
 * rebind, and executeBindings clears it without touching any view.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Binds activity_notice_view to MessageDetailBinding2.
 */
public class MessageDetailBindingImpl extends MessageDetailBinding2 {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slots follow the ids in order, from scrollMessageMain at 1 to ivNext at 17; slot 0 is left
    // for the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.scrollMessageMain, 1);
    sViewsWithIds.put(R.id.tvTitle, 2);
    sViewsWithIds.put(R.id.tvDate, 3);
    sViewsWithIds.put(R.id.llFileInfo, 4);
    sViewsWithIds.put(R.id.ivFileIcon, 5);
    sViewsWithIds.put(R.id.tvFileName, 6);
    sViewsWithIds.put(R.id.tvFileSize, 7);
    sViewsWithIds.put(R.id.tvFileCount, 8);
    sViewsWithIds.put(R.id.vFileDivider, 9);
    sViewsWithIds.put(R.id.wvContent, 10);
    sViewsWithIds.put(R.id.llBottomFrame, 11);
    sViewsWithIds.put(R.id.llPrevious, 12);
    sViewsWithIds.put(R.id.ivPrevious, 13);
    sViewsWithIds.put(R.id.tvPrevious, 14);
    sViewsWithIds.put(R.id.llNext, 15);
    sViewsWithIds.put(R.id.tvNext, 16);
    sViewsWithIds.put(R.id.ivNext, 17);
  }

  @NonNull
  private final LinearLayout mboundView0;

  /**
   * Every bit set, so the binding counts as pending from the moment it exists.
   */
  private long mDirtyFlags = -1;

  public MessageDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 18 slots, so index 17, ivNext, fits.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }

  private MessageDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Casts follow the superclass parameter order, not slot order. ivNext is slot 17 but the
    // second argument, so any change to the slot table must be matched here or a view lands in the
    // wrong field.
    super(bindingComponent, root, 0
        , (AppCompatImageView) bindings[5]
        , (AppCompatImageView) bindings[17]
        , (AppCompatImageView) bindings[13]
        , (LinearLayout) bindings[11]
        , (LinearLayout) bindings[4]
        , (LinearLayout) bindings[15]
        , (LinearLayout) bindings[12]
        , (NestedScrollView) bindings[1]
        , (AppCompatTextView) bindings[3]
        , (AppCompatTextView) bindings[8]
        , (AppCompatTextView) bindings[6]
        , (AppCompatTextView) bindings[7]
        , (AppCompatTextView) bindings[16]
        , (AppCompatTextView) bindings[14]
        , (AppCompatTextView) bindings[2]
        , (View) bindings[9]
        , (WebView) bindings[10]);
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clears the root's plain tag, which mapBindings uses to find it, before setRootTag attaches
    // this binding.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // The lock keeps the 64-bit flag's reads and writes whole across threads.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Ignores both arguments and returns true; nothing is stored.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clearing the flag is the whole rebind, since no view value comes from an expression.
      mDirtyFlags = 0;
    }
  }
}
