/*
 * Concrete binding for activity_recyclerview. It declares its one public view, the RecyclerView,
 * and finds that view itself, with no separate abstract base. mapBindings fills two slots, the
 * root LinearLayout and the list. The static inflate and bind methods return this class directly.
 * With no variables, invalidateAll, hasPendingBindings and executeBindings only set, test and
 * clear one dirty flag.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.pelvomex.officemessenger.R;

/**
 * Toolbar over one list (activity_recyclerview), shared by the file list, member list and settings
 * screens.
 */
public class ActivityRecyclerviewBinding extends ViewDataBinding {

  /**
   * Assigned from slot 1 in the private constructor; the only view exposed.
   */
  @NonNull
  public final RecyclerView recycleView;

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 0 is reserved for the root, so the list takes slot 1 of the two.
    sViewsWithIds.put(R.id.recycleView, 1);
  }

  @NonNull
  private final LinearLayout mboundView0;

  /**
   * All bits set until the constructor's invalidateAll replaces them with 1.
   */
  private long mDirtyFlags = -1;

  public ActivityRecyclerviewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private ActivityRecyclerviewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero observable fields, since nothing in the layout is bound to data.
    super(bindingComponent, root, 0);
    this.recycleView = (RecyclerView) bindings[1];
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clears the layout tag mapBindings used to recognise the root; setRootTag then stores this
    // binding on root.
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

  @NonNull
  public static ActivityRecyclerviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot true adds the tree to root; false uses root only for layout parameters.
    return ViewDataBinding.<ActivityRecyclerviewBinding>inflateInternal(inflater, R.layout.activity_recyclerview, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityRecyclerviewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root's width and height attributes are not resolved against one.
    return ViewDataBinding.<ActivityRecyclerviewBinding>inflateInternal(inflater, R.layout.activity_recyclerview, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static ActivityRecyclerviewBinding bind(@NonNull View view) {
    // Builds a binding over a tree inflated from activity_recyclerview; the layout id picks the
    // class the binder creates.
    return (ActivityRecyclerviewBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_recyclerview);
  }
}
