/*
 * Resolves the views of the secret-room toolbar and passes them to ActionBarChatBinding, keeping
 * the root LinearLayout privately. Nothing is bound from data, so the binding cycle only tracks
 * one pending flag: invalidateAll sets it and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports it.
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

public class SecretRoomToolbarBinding extends ActionBarChatBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot 0 is the root, so the five id-bearing views use slots 1 to 5 and mapBindings gets 6
    // slots.
    sViewsWithIds.put(R.id.iv_back, 1);
    sViewsWithIds.put(R.id.ivSecretRoom, 2);
    sViewsWithIds.put(R.id.tvTitle, 3);
    sViewsWithIds.put(R.id.ivSearch, 4);
    sViewsWithIds.put(R.id.ivMenu, 5);
  }

  @NonNull
  private final LinearLayout rootLayout;

  /**
   * Set to 1 by the constructor's invalidateAll, so the toolbar reports pending bindings until its
   * first pass.
   */
  private long mDirtyFlags = -1;

  public SecretRoomToolbarBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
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
    // Every id is reported as set, with nothing stored.
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  private SecretRoomToolbarBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Follows the superclass parameter order: back, menu, search, secret-room icon, title. That
    // puts the slots in the order 1, 5, 4, 2, 3.
    super(bindingComponent, root, 0
        , (AppCompatImageView) bindings[1]
        , (AppCompatImageView) bindings[5]
        , (AppCompatImageView) bindings[4]
        , (AppCompatImageView) bindings[2]
        , (AppCompatTextView) bindings[3]
        );
    // The root comes from slot 0. Its tag is cleared and the root is linked before the first pass
    // is scheduled.
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}
