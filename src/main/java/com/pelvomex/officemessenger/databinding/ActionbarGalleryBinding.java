/*
 * Gives typed access to the five views with ids in actionbar_gallery and to its root LinearLayout.
 * The static id table maps each id to a slot, mapBindings fills a slot array in one walk of the
 * view tree, and the private constructor copies those slots into the public fields. No variables
 * are bound, so the dirty-flag methods only record that a rebind was requested and clear that
 * record when it runs.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Gallery action bar: back, folder picker (title and arrow) and OK (actionbar_gallery).
 */
public class ActionbarGalleryBinding extends ViewDataBinding {

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final LinearLayout folderButton;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatImageView folderIcon;

  @NonNull
  public final AppCompatTextView okButton;

  /**
   * Null because the layout includes no other binding layouts.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps each view id to its slot in the array built by mapBindings; slot 0 is reserved for the
   * root, so the ids start at 1.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.backButton, 1);
    sViewsWithIds.put(R.id.folderButton, 2);
    sViewsWithIds.put(R.id.titleText, 3);
    sViewsWithIds.put(R.id.folderIcon, 4);
    sViewsWithIds.put(R.id.okButton, 5);
  }

  @NonNull
  private final LinearLayout mboundView0;

  /**
   * -1 sets every bit, so the binding counts as dirty until the constructor's invalidateAll
   * narrows it to bit 1.
   */
  private long mDirtyFlags = -1;

  public ActionbarGalleryBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The slot count of 6 is one more than the highest index, 5, in sViewsWithIds, which leaves
    // slot 0 for the root.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ActionbarGalleryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.backButton = (AppCompatImageView) bindings[1];
    this.folderButton = (LinearLayout) bindings[2];
    this.titleText = (AppCompatTextView) bindings[3];
    this.folderIcon = (AppCompatImageView) bindings[4];
    this.okButton = (AppCompatTextView) bindings[5];
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clears the root's tag once mapping has read it; setRootTag then records this binding on the
    // root view so lookups from that view find it.
    this.mboundView0.setTag(null);
    setRootTag(root);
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
      // There is nothing to write into the views, so running the bindings only clears the flags,
      // and hasPendingBindings then returns false.
      mDirtyFlags = 0;
    }
  }

  @NonNull
  public static ActionbarGalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<ActionbarGalleryBinding>inflateInternal(inflater, R.layout.actionbar_gallery, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActionbarGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<ActionbarGalleryBinding>inflateInternal(inflater, R.layout.actionbar_gallery, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static ActionbarGalleryBinding bind(@NonNull View view) {
    return (ActionbarGalleryBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.actionbar_gallery);
  }
}
