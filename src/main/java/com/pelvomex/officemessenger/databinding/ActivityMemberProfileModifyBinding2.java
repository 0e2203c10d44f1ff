/*
 * Concrete binding for activity_member_profile_modify. The constructor has the library walk the
 * inflated tree once, collecting the root and eight views with ids into a nine-slot array, then
 * passes those views to the abstract parent's fields. The layout binds no expressions, so the
 * dirty-flag methods only track whether a rebind has been requested, and executeBindings just
 * clears that request.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Binds activity_member_profile_modify to ActivityMemberProfileModifyBinding.
 */
public class ActivityMemberProfileModifyBinding2 extends ActivityMemberProfileModifyBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps each view id to its slot in the bindings array. Slot 0 is left for the root, which is
    // found by its tag instead of an id.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.photoLayout, 1);
    sViewsWithIds.put(R.id.photoImage, 2);
    sViewsWithIds.put(R.id.stateMessageLayout, 3);
    sViewsWithIds.put(R.id.stateMessageText, 4);
    sViewsWithIds.put(R.id.phoneLayout, 5);
    sViewsWithIds.put(R.id.phoneText, 6);
    sViewsWithIds.put(R.id.telLayout, 7);
    sViewsWithIds.put(R.id.telText, 8);
  }

  @NonNull
  private final LinearLayout mboundView0;

  /**
   * Starts with all bits set. The constructor's invalidateAll resets it to 1, and executeBindings
   * sets it to 0.
   */
  private long mDirtyFlags = -1;

  public ActivityMemberProfileModifyBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The count 9 is the highest slot, 8, plus one for the root in slot 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private ActivityMemberProfileModifyBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the parent's parameter order, not slot order: phoneLayout comes first but
    // sits in slot 5, and photoLayout is second-to-last among the views but sits in slot 1.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[5]
        , (AppCompatTextView) bindings[6]
        , (AppCompatImageView) bindings[2]
        , (FrameLayout) bindings[1]
        , (LinearLayout) bindings[3]
        , (AppCompatTextView) bindings[4]
        , (LinearLayout) bindings[7]
        , (AppCompatTextView) bindings[8]);
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clears the root's plain tag. setRootTag then attaches this binding to the root so
    // DataBindingUtil can find it later.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and schedules the first rebind.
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
    // Stores nothing and reports any variable id as accepted.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // There is nothing to apply to views, so a rebind pass only clears the flag, after which
      // hasPendingBindings returns false.
      mDirtyFlags = 0;
    }
  }
}
