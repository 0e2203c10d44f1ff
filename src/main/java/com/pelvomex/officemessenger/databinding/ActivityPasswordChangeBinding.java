/*
 * Concrete binding for activity_password_change. It finds a toolbar, three edit texts and a button
 * by id and passes them to EditFormBinding, which exposes them. mapBindings fills six slots, with
 * slot 0 the root LinearLayout. With no variables, rebinding only resets the dirty flag.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Binds activity_password_change to EditFormBinding.
 */
public class ActivityPasswordChangeBinding extends EditFormBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Each put gives an id its slot in the six-entry array. Changing a number here means changing
    // the matching cast in the private constructor.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.titleEdit, 2);
    sViewsWithIds.put(R.id.contentEdit, 3);
    sViewsWithIds.put(R.id.recipientEdit, 4);
    sViewsWithIds.put(R.id.saveButton, 5);
  }

  @NonNull
  private final LinearLayout mboundView0;

  private long mDirtyFlags = -1;

  /**
   * Delegates so mapBindings runs before the base constructor; the size 6 is the root plus the
   * five mapped ids.
   */
  public ActivityPasswordChangeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  /**
   * Arguments go in the base constructor's order, not slot order. Slot 3 (contentEdit) comes first
   * and slot 1 (toolbar) last.
   */
  private ActivityPasswordChangeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (AppCompatEditText) bindings[3]
        , (AppCompatEditText) bindings[4]
        , (AppCompatButton) bindings[5]
        , (AppCompatEditText) bindings[2]
        , (Toolbar) bindings[1]);
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clears the layout tag mapBindings used to find the root before setRootTag stores this
    // binding on it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Any nonzero value keeps hasPendingBindings true until executeBindings clears it;
      // requestRebind schedules that pass.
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
