/*
 * Concrete binding for activity_notice that locates the views, hands them to ActivityNoticeBinding
 * and keeps the included search bar binding in step with itself. mapBindings fills a three-slot
 * array from the tree: slot 0 is the root LinearLayout, slot 1 the search bar binding and slot 2
 * the list. Invalidation, pending checks, lifecycle owner and binding execution are each passed on
 * to the search bar, since this layout binds nothing of its own.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import com.pelvomex.officemessenger.R;

/**
 * Binds activity_notice to ActivityNoticeBinding.
 */
public class ActivityNoticeBinding2 extends ActivityNoticeBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Three slots in all. The include sits in the root (index 0), takes slot 1 and is built from
    // layout_searchview.
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    sIncludes.setIncludes(0,
        new String[] {"layout_searchview"},
        new int[] {1},
        new int[] {R.layout.layout_searchview});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.lvNoticeList, 2);
  }

  @NonNull
  private final LinearLayout mboundView0;

  /**
   * Starts with all bits set; the constructor's invalidateAll replaces it with 1.
   */
  private long mDirtyFlags = -1;

  public ActivityNoticeBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ActivityNoticeBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (SearchBarBinding) bindings[1]
        , (RecyclerView) bindings[2]);
    // Registers the included binding as a child, so ViewDataBinding treats it as part of this one.
    setContainedBinding(this.searchLayout);
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clears the layout tag mapBindings read to recognise the root; setRootTag then stores this
    // binding on root.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Any nonzero value makes hasPendingBindings report true until executeBindings clears it.
      mDirtyFlags = 0x1L;
    }
    // Invalidates the search bar as well, so both rebind in the same pass.
    searchLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the included binding counts as pending here even when this flag is clear.
    if (searchLayout.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return true;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Gives the search bar the same owner, so both bindings observe with one lifecycle.
    searchLayout.setLifecycleOwner(lifecycleOwner);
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
    // Runs the search bar's pending bindings as part of this pass; nothing of this layout's own is
    // set.
    executeBindingsOn(searchLayout);
  }
}
