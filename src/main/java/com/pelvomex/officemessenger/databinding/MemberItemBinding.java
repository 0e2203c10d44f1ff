/*
 * Resolves the seven views of the member row and passes them to ChatMenuMemberBinding, whose
 * public fields then expose them. Nothing is bound from data: executeBindings only clears the
 * dirty flag that invalidateAll sets and hasPendingBindings reads, and setVariable stores nothing.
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
import com.pelvomex.officemessenger.projectlib.ui.SquircleView;

public class MemberItemBinding extends ChatMenuMemberBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot 0 is the root LinearLayout, so the id-bearing views take slots 1 to 6 and mapBindings
    // is given 7 slots.
    sViewsWithIds.put(R.id.ivProfile, 1);
    sViewsWithIds.put(R.id.ivProfile_Logout, 2);
    sViewsWithIds.put(R.id.ivState, 3);
    sViewsWithIds.put(R.id.tvName, 4);
    sViewsWithIds.put(R.id.tvRank, 5);
    sViewsWithIds.put(R.id.tvRole, 6);
  }

  /**
   * The constructor's invalidateAll sets this to 1, so the row reports pending bindings until its
   * first pass.
   */
  private long mDirtyFlags = -1;

  public MemberItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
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
    boolean variableSet = true;
    // Every id is reported as set, with nothing kept.
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  private MemberItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Follows the base constructor's parameter order, so the slot-0 root goes in after the three
    // image views.
    super(bindingComponent, root, 0
        , (SquircleView) bindings[1]
        , (SquircleView) bindings[2]
        , (AppCompatImageView) bindings[3]
        , (LinearLayout) bindings[0]
        , (AppCompatTextView) bindings[4]
        , (AppCompatTextView) bindings[5]
        , (AppCompatTextView) bindings[6]
        );
    // Uses the base class's rootLayout field to clear the root's tag, then links the root to this
    // binding and schedules the first pass.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}
