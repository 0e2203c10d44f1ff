/*
 * Concrete ActivityLockBinding for activity_lock. Its id table gives slots 1 to 6 to the title,
 * indicator images and message, and slots 10 to 21 to the buttons. mapBindings fills a 22-entry
 * array from the view tree, and the constructor passes the 18 mapped views to the parent in its
 * parameter order. No data is bound, so the dirty-flag cycle ends after one executeBindings pass.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Binds layout/activity_lock to ActivityLockBinding.
 */
public class ActivityLockBinding2 extends ActivityLockBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tvLockTitle, 1);
    sViewsWithIds.put(R.id.ivLockNum1, 2);
    sViewsWithIds.put(R.id.ivLockNum2, 3);
    sViewsWithIds.put(R.id.ivLockNum3, 4);
    sViewsWithIds.put(R.id.ivLockNum4, 5);
    sViewsWithIds.put(R.id.tvLockMessage, 6);
    // Slots 7 to 9 get no id here, and the constructor never reads them; button numbering starts
    // at 10.
    sViewsWithIds.put(R.id.btnNum1, 10);
    sViewsWithIds.put(R.id.btnNum2, 11);
    sViewsWithIds.put(R.id.btnNum3, 12);
    sViewsWithIds.put(R.id.btnNum4, 13);
    sViewsWithIds.put(R.id.btnNum5, 14);
    sViewsWithIds.put(R.id.btnNum6, 15);
    sViewsWithIds.put(R.id.btnNum7, 16);
    sViewsWithIds.put(R.id.btnNum8, 17);
    sViewsWithIds.put(R.id.btnNum9, 18);
    sViewsWithIds.put(R.id.btnLogout, 19);
    sViewsWithIds.put(R.id.btnNum0, 20);
    sViewsWithIds.put(R.id.btnDelete, 21);
  }

  @NonNull
  private final LinearLayout mboundView0;

  private long mDirtyFlags = -1;

  public ActivityLockBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 22 is one past the highest slot, 21, so the array also covers the unread slots 7 to 9.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
  }

  private ActivityLockBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The arguments follow the parent's parameter order, and the slot numbers rise with it. Slot
    // 19 is btnLogout and slot 20 is btnNum0, so swapping those ids in the table would hand the
    // logout view to btnNum0.
    super(bindingComponent, root, 0
        , (AppCompatTextView) bindings[1]
        , (AppCompatImageView) bindings[2]
        , (AppCompatImageView) bindings[3]
        , (AppCompatImageView) bindings[4]
        , (AppCompatImageView) bindings[5]
        , (AppCompatTextView) bindings[6]
        , (AppCompatButton) bindings[10]
        , (AppCompatButton) bindings[11]
        , (AppCompatButton) bindings[12]
        , (AppCompatButton) bindings[13]
        , (AppCompatButton) bindings[14]
        , (AppCompatButton) bindings[15]
        , (AppCompatButton) bindings[16]
        , (AppCompatButton) bindings[17]
        , (AppCompatButton) bindings[18]
        , (AppCompatButton) bindings[19]
        , (AppCompatButton) bindings[20]
        , (AppCompatButton) bindings[21]);
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clears the root's tag after mapping; setRootTag then records this binding on the root view
    // for later lookups.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Sets the flag and requests a rebind, so hasPendingBindings returns true until the first pass
    // runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Nothing is bound, so the pass only clears the flag.
      mDirtyFlags = 0;
    }
  }
}
