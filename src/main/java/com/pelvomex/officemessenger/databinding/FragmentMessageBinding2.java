/*
 * Binds the message tab layout onto FragmentMessageBinding. The private constructor casts the
 * slots that mapBindings fills from one scan of the view tree into the superclass's final fields.
 * The only own state is one dirty-flag word, set by invalidateAll and cleared by executeBindings.
 * These two, along with hasPendingBindings and setLifecycleOwner, also reach into the nested
 * search bar binding so it stays in step with this one.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import com.pelvomex.officemessenger.R;

/**
 * Binds fragment_message to FragmentMessageBinding.
 */
public class FragmentMessageBinding2 extends FragmentMessageBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Six slots: 0 root, 1 tab strip, 2 and 3 the receive and send buttons, 4 the included search
    // bar, 5 the message list.
    sIncludes = new ViewDataBinding.IncludedLayouts(6);
    sIncludes.setIncludes(0,
        new String[] {"layout_searchview"},
        new int[] {4},
        new int[] {R.layout.layout_searchview});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.layoutTab, 1);
    sViewsWithIds.put(R.id.btn_message_receive, 2);
    sViewsWithIds.put(R.id.btn_message_send, 3);
    sViewsWithIds.put(R.id.lvMessageList, 5);
  }

  @NonNull
  private final LinearLayout mboundView0;

  private long mDirtyFlags = -1;

  public FragmentMessageBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private FragmentMessageBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (AppCompatButton) bindings[2]
        , (AppCompatButton) bindings[3]
        , (LinearLayout) bindings[1]
        , (RecyclerView) bindings[5]
        , (SearchBarBinding) bindings[4]);
    // Ties the search bar binding to this one, so executeBindingsOn below can run its pending
    // bindings.
    setContainedBinding(this.searchView);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Queues the first pass; with no variables it only clears flags and binds the search bar.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    searchView.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (searchView.hasPendingBindings()) {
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
    searchView.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked, so a field change never makes this binding dirty.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
    executeBindingsOn(searchView);
  }
}
