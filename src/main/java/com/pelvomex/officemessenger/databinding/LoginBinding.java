/*
 * Binds the login screen, which embeds the activity_login_permission layout as a
 * ComposeToolbarBinding child held in toolbarLayout. The child is observed as local field 0: when
 * it reports a change, onFieldChange routes the change to onChildDirty, which marks this binding
 * dirty. Invalidation, pending-binding checks, binding execution and the lifecycle owner are all
 * passed on to the child, so the screen and its included layout refresh together.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.pelvomex.officemessenger.R;

public class LoginBinding extends ComposeMessageBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // The array has nine slots. The root in slot 0 holds one include, the permission layout, whose
    // binding fills slot 1, so id-bearing views start at slot 2.
    sIncludes = new ViewDataBinding.IncludedLayouts(9);
    sIncludes.setIncludes(0, 
      new String[] {"activity_login_permission"},
      new int[] {1},
      new int[] {com.pelvomex.officemessenger.R.layout.activity_login_permission});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.scroll_login, 2);
    sViewsWithIds.put(R.id.etCompanyCode, 3);
    sViewsWithIds.put(R.id.etUserName, 4);
    sViewsWithIds.put(R.id.etPassword, 5);
    sViewsWithIds.put(R.id.btnLogin, 6);
    sViewsWithIds.put(R.id.llSplash, 7);
    sViewsWithIds.put(R.id.progress_view, 8);
  }

  @NonNull
  private final RelativeLayout rootLayout;

  private long mDirtyFlags = -1;

  public LoginBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  /**
   * Only field id 0 sets bit 0x1 and returns true; any other field id returns false and leaves the
   * flags unchanged.
   */
  private boolean onChildDirty(ComposeToolbarBinding childBinding, int field) {
    switch (field) {
      case 0: {
        synchronized(this) {
          mDirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
    // Flushes the included layout's pending bindings in the same pass, after this binding clears
    // its own flags.
    ViewDataBinding.executeBindingsOn(toolbarLayout);
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // A pending child counts as pending for this binding too.
    if (toolbarLayout.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Uses bit 0x2, kept apart from bit 0x1, which marks a child change.
      mDirtyFlags = 2;
    }
    toolbarLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Accepts any id without storing anything.
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChildDirty((ComposeToolbarBinding) object, fieldId);
    }
    return false;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Gives the included layout the same lifecycle owner as this binding.
    toolbarLayout.setLifecycleOwner(lifecycleOwner);
  }

  private LoginBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 1 reserves local field 0 for observing the included binding.
    super(bindingComponent, root, 1
        , (AppCompatButton) bindings[6]
        , (AppCompatEditText) bindings[3]
        , (AppCompatEditText) bindings[5]
        , (AppCompatEditText) bindings[4]
        , (ComposeToolbarBinding) bindings[1]
        , (LinearLayout) bindings[7]
        , (ProgressBar) bindings[8]
        , (NestedScrollView) bindings[2]
        );
    // Makes this the child's containing binding, so a rebind the child requests is routed through
    // this binding.
    this.setContainedBinding(this.toolbarLayout);
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}
