/*
 * Exposes the title, count, total, percent and cancel text views and the progress bar of
 * layout_uploading as public final fields, so code that drives a loading dialog can update them
 * without finding views by id. An instance comes from the three-argument inflate, which supplies
 * the default binding component and delegates to the four-argument form; a generated subclass sets
 * the fields once through the protected constructor.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Holds the views of layout_uploading.
 */
public abstract class DialogFileLoadingBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView titleView;

  @NonNull
  public final AppCompatTextView countView;

  @NonNull
  public final AppCompatTextView totalView;

  @NonNull
  public final AppCompatTextView percentView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView cancelView;

  /**
   * Each of the six views is stored once in parameter order; a caller that swaps two of the
   * same-typed text views would bind them to the wrong fields without any error.
   */
  protected DialogFileLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView titleView,
      AppCompatTextView countView,
      AppCompatTextView totalView,
      AppCompatTextView percentView,
      ProgressBar progressBar,
      AppCompatTextView cancelView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleView = titleView;
    this.countView = countView;
    this.totalView = totalView;
    this.percentView = percentView;
    this.progressBar = progressBar;
    this.cancelView = cancelView;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static DialogFileLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static DialogFileLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogFileLoadingBinding>inflateInternal(inflater, R.layout.layout_uploading, root, attachToRoot, component);
  }
}
