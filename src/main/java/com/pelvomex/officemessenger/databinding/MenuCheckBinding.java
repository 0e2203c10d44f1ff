/*
 * Binds a status-picker layout made of six LinearLayout rows, each with an AppCompatRadioButton,
 * to MenuCheckBindingBase. One mapBindings walk over the root fills a 13-slot array; the
 * constructor casts twelve of those slots into the superclass fields, keeps the root itself and
 * tags the root with this binding. The layout has no variables or observed fields, so mDirtyFlags
 * is the only state. Construction and invalidateAll set it and schedule a rebind, and
 * executeBindings clears it without touching any view.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Binds dialog_user_status to MenuCheckBindingBase.
 */
public class MenuCheckBinding extends MenuCheckBindingBase {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps each view id to its slot in the array that mapBindings fills; slot 0 is the root, so
    // the ids take slots 1 to 12.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.onlineRow, 1);
    sViewsWithIds.put(R.id.onlineRadio, 2);
    sViewsWithIds.put(R.id.taskRow, 3);
    sViewsWithIds.put(R.id.taskRadio, 4);
    sViewsWithIds.put(R.id.conferenceRow, 5);
    sViewsWithIds.put(R.id.conferenceRadio, 6);
    sViewsWithIds.put(R.id.outsideRow, 7);
    sViewsWithIds.put(R.id.outsideRadio, 8);
    sViewsWithIds.put(R.id.leaveRow, 9);
    sViewsWithIds.put(R.id.leaveRadio, 10);
    sViewsWithIds.put(R.id.homeRow, 11);
    sViewsWithIds.put(R.id.homeRadio, 12);
  }

  @NonNull
  private final LinearLayout mboundView0;

  /**
   * Every bit set, so hasPendingBindings reports true even before the constructor's invalidateAll
   * narrows the flag to 0x1.
   */
  private long mDirtyFlags = -1;

  public MenuCheckBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 13 slots are the root at 0 plus the twelve mapped ids at 1 to 12.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }

  private MenuCheckBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Casts follow the superclass parameter order, not slot order: conferenceRadio is slot 6 and
    // onlineRadio slot 2, so a cast moved out of place binds the wrong view or throws
    // ClassCastException. The 0 means no observable fields are tracked.
    super(bindingComponent, root, 0
        , (AppCompatRadioButton) bindings[6]
        , (LinearLayout) bindings[5]
        , (AppCompatRadioButton) bindings[12]
        , (LinearLayout) bindings[11]
        , (AppCompatRadioButton) bindings[10]
        , (LinearLayout) bindings[9]
        , (AppCompatRadioButton) bindings[2]
        , (LinearLayout) bindings[1]
        , (AppCompatRadioButton) bindings[8]
        , (LinearLayout) bindings[7]
        , (AppCompatRadioButton) bindings[4]
        , (LinearLayout) bindings[3]);
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clears the root's plain tag, which mapBindings uses to find it, before setRootTag attaches
    // this binding to the root.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // The lock keeps reads and writes of the 64-bit flag whole when these methods run on different
    // threads.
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
    // Ignores both arguments and returns true; nothing is stored.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clearing the flag is the whole rebind: the layout has no expressions, so views keep
      // whatever values callers set on them directly.
      mDirtyFlags = 0;
    }
  }
}
