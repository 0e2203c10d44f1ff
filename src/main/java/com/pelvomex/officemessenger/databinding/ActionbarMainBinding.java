/*
 * Binds actionbar_main but exposes no child views: the id table is empty and the slot array has
 * one entry, for the root. Construction marks the binding dirty and requests a rebind.
 * executeBindings then clears the flag without touching any view, because nothing in the layout is
 * bound to data.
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
import com.pelvomex.officemessenger.R;

/**
 * Main screen action bar (actionbar_main). No caller reads its views.
 */
public class ActionbarMainBinding extends ViewDataBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Left empty because no child view is mapped, so mapBindings records only the root.
    sViewsWithIds = new SparseIntArray();
  }

  @NonNull
  private final LinearLayout mboundView0;

  private long mDirtyFlags = -1;

  public ActionbarMainBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // One slot, index 0, for the root LinearLayout.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private ActionbarMainBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The local field count is 0 because no observable fields are registered.
    super(bindingComponent, root, 0);
    this.mboundView0 = (LinearLayout) bindings[0];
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
    // Returns false because no observable fields are registered, so a change never triggers a
    // rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  @NonNull
  public static ActionbarMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true the inflated layout is added to root. With false, root, if given,
    // only supplies the layout parameters.
    return ViewDataBinding.<ActionbarMainBinding>inflateInternal(inflater, R.layout.actionbar_main, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActionbarMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the layout_ attributes on the XML root are not resolved
    // against any container.
    return ViewDataBinding.<ActionbarMainBinding>inflateInternal(inflater, R.layout.actionbar_main, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static ActionbarMainBinding bind(@NonNull View view) {
    // The view must be the root of an inflated actionbar_main layout for the cast to hold.
    return (ActionbarMainBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.actionbar_main);
  }
}
