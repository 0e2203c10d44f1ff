/*
 * Resolves the twenty-six views of the message detail screen, among them the web view showing the
 * contents and the previous and next navigation controls, and passes them to
 * ActivityMynoteViewBinding. The root CoordinatorLayout sits in slot 0 and is kept privately here;
 * every other view is looked up by id through sViewsWithIds. No data is bound: invalidateAll sets
 * one dirty bit and requests a rebind, executeBindings clears it, and hasPendingBindings reports
 * it.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ui.OMWebView;

public class MessageDetailBinding extends ActivityMynoteViewBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Each id maps to a distinct slot from 1 to 25. A new view needs a fresh slot, and the size 26
    // passed to mapBindings must grow with it.
    sViewsWithIds.put(R.id.appbar, 1);
    sViewsWithIds.put(R.id.toolbar, 2);
    sViewsWithIds.put(R.id.scroll_message_main, 3);
    sViewsWithIds.put(R.id.tvInfoTitle, 4);
    sViewsWithIds.put(R.id.tvDate, 5);
    // The constructor casts slot 6 to OMWebView, so the layout must use that view type under this
    // id.
    sViewsWithIds.put(R.id.etContents, 6);
    sViewsWithIds.put(R.id.llFileInfoEmpty, 7);
    sViewsWithIds.put(R.id.ll_bottom_frame, 8);
    sViewsWithIds.put(R.id.llMenuInfo, 9);
    sViewsWithIds.put(R.id.lvMenuInfo, 10);
    sViewsWithIds.put(R.id.llMenuInfoEmpty, 11);
    sViewsWithIds.put(R.id.llFileInfo, 12);
    sViewsWithIds.put(R.id.ivFileIcon, 13);
    sViewsWithIds.put(R.id.tvFileName, 14);
    sViewsWithIds.put(R.id.tvFileSize, 15);
    sViewsWithIds.put(R.id.tvFileCount, 16);
    sViewsWithIds.put(R.id.ivFileList, 17);
    sViewsWithIds.put(R.id.ll_message_control, 18);
    sViewsWithIds.put(R.id.ll_message_next_btn, 19);
    sViewsWithIds.put(R.id.iv_message_next_btn, 20);
    sViewsWithIds.put(R.id.tv_message_next_btn, 21);
    sViewsWithIds.put(R.id.ll_message_pre_btn, 22);
    sViewsWithIds.put(R.id.tv_message_pre_btn, 23);
    sViewsWithIds.put(R.id.iv_message_pre_btn, 24);
    sViewsWithIds.put(R.id.v_center_line, 25);
  }

  @NonNull
  private final CoordinatorLayout rootLayout;

  /**
   * The constructor's invalidateAll replaces this with 1, so hasPendingBindings returns true right
   * after inflation until the first executeBindings.
   */
  private long mDirtyFlags = -1;

  public MessageDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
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
    // Reports success for every id while keeping nothing.
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  private MessageDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the superclass parameter order, not slot order. For example, slot 6, the
    // web view, comes second, and slot 10 is cast to an image view. Swapping two arguments of the
    // same type would still compile but would hand the wrong view to that field.
    super(bindingComponent, root, 0
        , (AppBarLayout) bindings[1]
        , (OMWebView) bindings[6]
        , (AppCompatImageView) bindings[13]
        , (AppCompatImageView) bindings[17]
        , (AppCompatImageView) bindings[20]
        , (AppCompatImageView) bindings[24]
        , (LinearLayout) bindings[8]
        , (LinearLayout) bindings[12]
        , (LinearLayout) bindings[7]
        , (LinearLayout) bindings[9]
        , (LinearLayout) bindings[11]
        , (ConstraintLayout) bindings[18]
        , (LinearLayout) bindings[19]
        , (LinearLayout) bindings[22]
        , (AppCompatImageView) bindings[10]
        , (NestedScrollView) bindings[3]
        , (Toolbar) bindings[2]
        , (AppCompatTextView) bindings[5]
        , (AppCompatTextView) bindings[16]
        , (AppCompatTextView) bindings[14]
        , (AppCompatTextView) bindings[15]
        , (AppCompatTextView) bindings[4]
        , (AppCompatTextView) bindings[21]
        , (AppCompatTextView) bindings[23]
        , (View) bindings[25]
        );
    // Slot 0 is read only after mapBindings has filled the array, which the public constructor
    // ensures by calling it inline. Then the root's tag is cleared and the root is linked before
    // invalidateAll schedules the first pass.
    this.rootLayout = (CoordinatorLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}
