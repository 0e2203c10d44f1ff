/*
 * Concrete binding for actionbar_common_ok, a layout with views but no variables. The constructor
 * has mapBindings collect the root and three views with ids into an array, stores them, tags the
 * root with this binding and marks it dirty. executeBindings then has nothing to set and only
 * clears the flag, so the dirty-flag methods track just that one pending pass.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Action bar with cancel, title and confirm (actionbar_common_ok).
 */
public class ActionbarCommonOkBinding extends ViewDataBinding {

  @NonNull
  public final AppCompatTextView btnCancel;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView btnConfirm;

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps each view id to its slot in the bindings array; slot 0 is the root, so the ids start at
    // 1.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnCancel, 1);
    sViewsWithIds.put(R.id.tvTitle, 2);
    sViewsWithIds.put(R.id.btnConfirm, 3);
  }

  @NonNull
  private final LinearLayout mboundView0;

  private long mDirtyFlags = -1;

  public ActionbarCommonOkBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 4 is the array size: the root plus three views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ActionbarCommonOkBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.btnCancel = (AppCompatTextView) bindings[1];
    this.tvTitle = (AppCompatTextView) bindings[2];
    this.btnConfirm = (AppCompatTextView) bindings[3];
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clears the root's plain tag; setRootTag then stores this binding on the root so that later
    // bind calls can find it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0 is the only flag, since there are no variables to track separately.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Stays true from construction until executeBindings clears the flags.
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
    // No observable fields are bound, so no change ever asks for a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    // There is nothing to set; clearing the flag is all a binding pass does.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  @NonNull
  public static ActionbarCommonOkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<ActionbarCommonOkBinding>inflateInternal(inflater, R.layout.actionbar_common_ok, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActionbarCommonOkBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<ActionbarCommonOkBinding>inflateInternal(inflater, R.layout.actionbar_common_ok, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static ActionbarCommonOkBinding bind(@NonNull View view) {
    return (ActionbarCommonOkBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.actionbar_common_ok);
  }
}
