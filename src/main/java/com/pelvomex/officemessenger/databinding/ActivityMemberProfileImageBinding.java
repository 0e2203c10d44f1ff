/*
 * Builds an ImageViewerBinding from the activity_member_profile_image layout. The id table puts
 * two image views in slots 1 and 2 and a FrameLayout in slot 3, and the constructor passes them in
 * the order 3, 1, 2. It keeps no field for the root FrameLayout in slot 0 and only clears that
 * view's tag. No data is bound, so a rebind just clears the dirty flag.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Binds activity_member_profile_image to ImageViewerBinding.
 */
public class ActivityMemberProfileImageBinding extends ImageViewerBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.photoView, 1);
    sViewsWithIds.put(R.id.imageView, 2);
    sViewsWithIds.put(R.id.rootLayout, 3);
  }

  private long mDirtyFlags = -1;

  public ActivityMemberProfileImageBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Four slots: the root at 0 plus ids 1 to 3.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ActivityMemberProfileImageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 3 goes first because the FrameLayout argument leads the parent's parameter list; the
    // slot numbers come from the table, not from this order.
    super(bindingComponent, root, 0
        , (FrameLayout) bindings[3]
        , (AppCompatImageView) bindings[1]
        , (AppCompatImageView) bindings[2]);
    ((FrameLayout) bindings[0]).setTag(null);
    setRootTag(root);
    // Sets the dirty flag and requests a rebind, so hasPendingBindings returns true until
    // executeBindings runs.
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
      // With no expressions to evaluate, clearing the flag is the whole pass.
      mDirtyFlags = 0;
    }
  }
}
