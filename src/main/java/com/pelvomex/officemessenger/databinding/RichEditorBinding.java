/*
 * Concrete binding with no variables whose only real work is keeping the included editor-menu
 * binding (cvEditContents) in step with itself. invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings each forward to that child after handling their own state.
 * mapBindings fills an 11-slot array from the id map and the include table, and the private
 * constructor passes those views to RichEditorBindingBase.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ui.MyRichEditor;

/**
 * Binds activity_mynote_send to RichEditorBindingBase.
 */
public class RichEditorBinding extends RichEditorBindingBase {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 8, the LinearLayout passed as llButton, holds an include of layout_html_menu whose
    // binding lands in slot 9. The table needs 11 entries because the slots run 0 to 10, with
    // llItemEmoticon in slot 10 after the include.
    sIncludes = new ViewDataBinding.IncludedLayouts(11);
    sIncludes.setIncludes(8,
        new String[] {"layout_html_menu"},
        new int[] {9},
        new int[] {R.layout.layout_html_menu});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.llTitle, 1);
    sViewsWithIds.put(R.id.etInfoTitle, 2);
    sViewsWithIds.put(R.id.llFile, 3);
    sViewsWithIds.put(R.id.tvFile, 4);
    sViewsWithIds.put(R.id.llRegFile, 5);
    sViewsWithIds.put(R.id.ivRegFile, 6);
    sViewsWithIds.put(R.id.etContents, 7);
    sViewsWithIds.put(R.id.llItemEmoticon, 10);
  }

  @NonNull
  private final LinearLayout mboundView0;

  private long mDirtyFlags = -1;

  public RichEditorBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private RichEditorBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (HtmlMenuBinding) bindings[9]
        , (MyRichEditor) bindings[7]
        , (AppCompatEditText) bindings[2]
        , (AppCompatImageView) bindings[6]
        , (LinearLayout) bindings[8]
        , (LinearLayout) bindings[3]
        , (LinearLayout) bindings[10]
        , (LinearLayout) bindings[5]
        , (LinearLayout) bindings[1]
        , (AppCompatTextView) bindings[4]);
    // llButton has no id in the map, so it was found by its binding tag, which is cleared once it
    // is mapped. setContainedBinding then links the included menu so that its rebind requests go
    // through this binding.
    this.llButton.setTag(null);
    setContainedBinding(this.cvEditContents);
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
    // The included binding is invalidated too, so one rebind refreshes both.
    cvEditContents.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the included menu counts as pending here, because executeBindings runs it.
    if (cvEditContents.hasPendingBindings()) {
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
    cvEditContents.setLifecycleOwner(lifecycleOwner);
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
    executeBindingsOn(cvEditContents);
  }
}
