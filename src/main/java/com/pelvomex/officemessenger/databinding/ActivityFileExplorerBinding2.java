/*
 * Concrete ActivityFileExplorerBinding for activity_file_explorer. Its id table puts the sort
 * buttons, arrows and list into slots 1 to 5, mapBindings fills those slots from the view tree,
 * and the constructor passes them up in that order. The layout binds no data, so the dirty flag
 * goes from set to clear in one executeBindings pass.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.pelvomex.officemessenger.R;

/**
 * Binds activity_file_explorer to ActivityFileExplorerBinding.
 */
public class ActivityFileExplorerBinding2 extends ActivityFileExplorerBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot numbers must match the indices the constructor reads: 1 and 3 are LinearLayouts, 2 and
    // 4 are images, and 5 is the RecyclerView.
    sViewsWithIds.put(R.id.btnSortName, 1);
    sViewsWithIds.put(R.id.ivSortName, 2);
    sViewsWithIds.put(R.id.btnSortDate, 3);
    sViewsWithIds.put(R.id.ivSortDate, 4);
    sViewsWithIds.put(R.id.recycleView, 5);
  }

  @NonNull
  private final LinearLayout mboundView0;

  private long mDirtyFlags = -1;

  public ActivityFileExplorerBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Six slots: five mapped ids plus the root at slot 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ActivityFileExplorerBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 0 registers nothing observable, which is why onFieldChange returns
    // false.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[1]
        , (AppCompatImageView) bindings[2]
        , (LinearLayout) bindings[3]
        , (AppCompatImageView) bindings[4]
        , (RecyclerView) bindings[5]);
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clears the root's tag after mapping; setRootTag then records this binding on the root view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 1 is the only flag used, and any nonzero value means a rebind is pending.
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
