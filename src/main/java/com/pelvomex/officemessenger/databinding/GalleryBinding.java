/*
 * Resolves the views of the gallery screen layout and hands them to MultiSelectGalleryBinding. No
 * values are bound, so the binding cycle only tracks whether a rebind is pending. invalidateAll
 * sets the single flag bit and requests a rebind, executeBindings just clears it, and
 * hasPendingBindings reports whether it is still set.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ui.main.gallery.MultiSelectGridView;

public class GalleryBinding extends MultiSelectGalleryBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot 0 is the root FrameLayout, so the five id-bearing views take slots 1 to 5, matching the
    // array size 6 given to mapBindings.
    sViewsWithIds.put(R.id.appbar, 1);
    sViewsWithIds.put(R.id.toolbar, 2);
    sViewsWithIds.put(R.id.grid_gallery, 3);
    sViewsWithIds.put(R.id.fragment_folder, 4);
    sViewsWithIds.put(R.id.fragment_detail, 5);
  }

  @NonNull
  private final FrameLayout rootLayout;

  /**
   * Replaced by 1 in the constructor's invalidateAll, so the binding stays pending until its first
   * pass.
   */
  private long mDirtyFlags = -1;

  public GalleryBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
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
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns true for every id without storing the value.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  private GalleryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the superclass parameter order, so slots 5 and 4 are passed before slot 3.
    super(bindingComponent, root, 0
        , (AppBarLayout) bindings[1]
        , (FrameLayout) bindings[5]
        , (FrameLayout) bindings[4]
        , (MultiSelectGridView) bindings[3]
        , (Toolbar) bindings[2]
        );
    // The root is kept here because the superclass takes no root view. Its tag is cleared, the
    // root is linked to this binding and the first bind is scheduled.
    this.rootLayout = (FrameLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}
