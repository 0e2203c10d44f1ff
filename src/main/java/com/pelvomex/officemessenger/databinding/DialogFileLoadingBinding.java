package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * File upload progress dialog (dialog_file_loading): title, progress bar, percent, count and
 * total, and cancel.
 */
public class DialogFileLoadingBinding extends ViewDataBinding {

  @NonNull
  public final AppCompatTextView cancelView;

  @NonNull
  public final AppCompatTextView countView;

  @NonNull
  public final AppCompatTextView percentView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView titleView;

  @NonNull
  public final AppCompatTextView totalView;

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.titleView, 1);
    sViewsWithIds.put(R.id.progressBar, 2);
    sViewsWithIds.put(R.id.percentView, 3);
    sViewsWithIds.put(R.id.countView, 4);
    sViewsWithIds.put(R.id.totalView, 5);
    sViewsWithIds.put(R.id.cancelView, 6);
  }

  @NonNull
  private final LinearLayout mboundView0;

  private long mDirtyFlags = -1;

  public DialogFileLoadingBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private DialogFileLoadingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.cancelView = (AppCompatTextView) bindings[6];
    this.countView = (AppCompatTextView) bindings[4];
    this.percentView = (AppCompatTextView) bindings[3];
    this.progressBar = (ProgressBar) bindings[2];
    this.titleView = (AppCompatTextView) bindings[1];
    this.totalView = (AppCompatTextView) bindings[5];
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
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  @NonNull
  public static DialogFileLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<DialogFileLoadingBinding>inflateInternal(inflater, R.layout.dialog_file_loading, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogFileLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<DialogFileLoadingBinding>inflateInternal(inflater, R.layout.dialog_file_loading, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static DialogFileLoadingBinding bind(@NonNull View view) {
    return (DialogFileLoadingBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_file_loading);
  }
}
