/*
 * Concrete binding with no variables and no expressions. The public constructor lets
 * ViewDataBinding.mapBindings collect the root and nineteen views found by id into a 20-slot
 * array, and the private constructor hands those views to MemberProfileBinding. The dirty-flag
 * methods only track whether a rebind is pending: invalidateAll marks it and requests a rebind,
 * executeBindings clears it and hasPendingBindings reports it. No view value is set anywhere.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Binds activity_member_profile to MemberProfileBinding.
 */
public class ProfileMenuBindingImpl extends MemberProfileBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps each view id to its slot in the bindings array; slot 0 is the root, so the ids take 1
    // to 19 and mapBindings must be asked for 20 slots.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ivAddressSave, 1);
    sViewsWithIds.put(R.id.ivClose, 2);
    sViewsWithIds.put(R.id.ivProfile, 3);
    sViewsWithIds.put(R.id.ivState, 4);
    sViewsWithIds.put(R.id.tvName, 5);
    sViewsWithIds.put(R.id.tvPosition, 6);
    sViewsWithIds.put(R.id.tvGroup, 7);
    sViewsWithIds.put(R.id.tvStatus, 8);
    sViewsWithIds.put(R.id.tvStateMessage, 9);
    sViewsWithIds.put(R.id.tvID, 10);
    sViewsWithIds.put(R.id.tvPhone, 11);
    sViewsWithIds.put(R.id.tvTel, 12);
    sViewsWithIds.put(R.id.llMyMenu, 13);
    sViewsWithIds.put(R.id.llModify, 14);
    sViewsWithIds.put(R.id.llNote, 15);
    sViewsWithIds.put(R.id.llOtherMenu, 16);
    sViewsWithIds.put(R.id.llChat, 17);
    sViewsWithIds.put(R.id.llMessage, 18);
    sViewsWithIds.put(R.id.llTel, 19);
  }

  @NonNull
  private final LinearLayout mboundView0;

  private long mDirtyFlags = -1;

  public ProfileMenuBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
  }

  private ProfileMenuBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero observed fields. The casts follow the superclass constructor's parameter order, not the
    // slot numbers: slot 17 (llChat) is passed fifth and slot 13 (llMyMenu) eighth. Adding a view
    // therefore means updating both the id map and this argument list.
    super(bindingComponent, root, 0
        , (AppCompatImageView) bindings[1]
        , (AppCompatImageView) bindings[2]
        , (AppCompatImageView) bindings[3]
        , (AppCompatImageView) bindings[4]
        , (LinearLayout) bindings[17]
        , (LinearLayout) bindings[18]
        , (LinearLayout) bindings[14]
        , (LinearLayout) bindings[13]
        , (LinearLayout) bindings[15]
        , (LinearLayout) bindings[16]
        , (LinearLayout) bindings[19]
        , (AppCompatTextView) bindings[7]
        , (AppCompatTextView) bindings[10]
        , (AppCompatTextView) bindings[5]
        , (AppCompatTextView) bindings[11]
        , (AppCompatTextView) bindings[6]
        , (AppCompatTextView) bindings[9]
        , (AppCompatTextView) bindings[8]
        , (AppCompatTextView) bindings[12]);
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clears the tag mapBindings used to find the root, then setRootTag records this binding on
    // the root view before the first rebind is requested.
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
      mDirtyFlags = 0;
    }
  }
}
