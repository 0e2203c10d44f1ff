/*
 * Concrete binding for activity_message_view. The constructor has the library walk the inflated
 * tree once into a 24-slot array, creating the header's own binding for the included layout along
 * the way. It then passes the slots to the abstract parent in that class's parameter order. The
 * layout binds no expressions, so this class only tracks whether a rebind is pending. It forwards
 * every invalidate, pending check, lifecycle owner and execution pass to the header binding,
 * keeping the two in step.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ui.MyRichEditor;

/**
 * Binds activity_message_view to ActivityMessageViewBinding.
 */
public class ActivityMessageViewBindingImpl extends ActivityMessageViewBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // One include entry per slot. Only slot 2, the LinearLayout holding the include, has one: its
    // activity_message_view_header child becomes a binding stored in slot 3.
    sIncludes = new ViewDataBinding.IncludedLayouts(24);
    sIncludes.setIncludes(2,
        new String[] {"activity_message_view_header"},
        new int[] {3},
        new int[] {R.layout.activity_message_view_header});
    // Slots 1 and 4 to 23 are found by view id. Slots 0 and 2 are found by their tags, and slot 3
    // holds the included header's binding.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.scrollMessageMain, 1);
    sViewsWithIds.put(R.id.llFileInfo, 4);
    sViewsWithIds.put(R.id.mes2IvFileType, 5);
    sViewsWithIds.put(R.id.mes2TvFileName, 6);
    sViewsWithIds.put(R.id.mes2TvFileSize, 7);
    sViewsWithIds.put(R.id.mes2TvReceiveFileCount, 8);
    sViewsWithIds.put(R.id.mes2SubContainer, 9);
    sViewsWithIds.put(R.id.mes2WebviewDetailContent, 10);
    sViewsWithIds.put(R.id.fl_agree_message_view, 11);
    sViewsWithIds.put(R.id.llCallResponse, 12);
    sViewsWithIds.put(R.id.tvCallResponse, 13);
    sViewsWithIds.put(R.id.llCallResponseButton, 14);
    sViewsWithIds.put(R.id.llBottomFrame, 15);
    sViewsWithIds.put(R.id.llBottomMenu, 16);
    sViewsWithIds.put(R.id.lvMenuInfo, 17);
    sViewsWithIds.put(R.id.mes2LlPrev, 18);
    sViewsWithIds.put(R.id.mes2IvPerv, 19);
    sViewsWithIds.put(R.id.mes2TvPrev, 20);
    sViewsWithIds.put(R.id.mes2LlNext, 21);
    sViewsWithIds.put(R.id.mes2TvNext, 22);
    sViewsWithIds.put(R.id.mes2IvNext, 23);
  }

  @NonNull
  private final LinearLayout mboundView0;

  @NonNull
  private final LinearLayout mboundView2;

  private long mDirtyFlags = -1;

  public ActivityMessageViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The count 24 is the highest slot, 23, plus one. A view added to this mapping needs a new
    // slot and a larger count here.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
  }

  private ActivityMessageViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Order follows the parent's parameters, not the slots. For example, flAgreeMessageView is
    // slot 11 but comes first, and slot 3 is cast to ActivityMessageViewHeaderBinding rather than
    // to a view.
    super(bindingComponent, root, 0
        , (FrameLayout) bindings[11]
        , (LinearLayout) bindings[15]
        , (LinearLayout) bindings[16]
        , (LinearLayout) bindings[12]
        , (LinearLayout) bindings[14]
        , (LinearLayout) bindings[4]
        , (AppCompatImageView) bindings[17]
        , (AppCompatImageView) bindings[5]
        , (AppCompatImageView) bindings[23]
        , (AppCompatImageView) bindings[19]
        , (LinearLayout) bindings[21]
        , (LinearLayout) bindings[18]
        , (LinearLayout) bindings[9]
        , (AppCompatTextView) bindings[6]
        , (AppCompatTextView) bindings[7]
        , (AppCompatTextView) bindings[22]
        , (AppCompatTextView) bindings[20]
        , (AppCompatTextView) bindings[8]
        , (MyRichEditor) bindings[10]
        , (ActivityMessageViewHeaderBinding) bindings[3]
        , (NestedScrollView) bindings[1]
        , (AppCompatTextView) bindings[13]);
    // Registers the header as a child, so its rebind requests defer to this binding instead of
    // scheduling their own.
    setContainedBinding(this.messageHeader);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    // The LinearLayout that wraps the included header. Only its tag is cleared; nothing is bound
    // to it.
    this.mboundView2 = (LinearLayout) bindings[2];
    this.mboundView2.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    // Invalidates the header too, so both rebind in the next pass.
    messageHeader.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Reports pending work while the header still has any, even when this binding itself is clean.
    if (messageHeader.hasPendingBindings()) {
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
    // Forwards the owner so the header follows the same lifecycle as its container.
    messageHeader.setLifecycleOwner(lifecycleOwner);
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
    // The header's pending bindings run inside this pass, because as a contained child it relies
    // on its container to execute it.
    executeBindingsOn(messageHeader);
  }
}
