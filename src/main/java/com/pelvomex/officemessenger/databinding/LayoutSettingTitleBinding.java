/*
 * Declares the single titleText view of the settings title row and the inflate entry points that
 * build it from layout_setting_title. The three-argument inflate supplies DataBindingUtil's
 * default component and defers to the four-argument form. That form calls inflateInternal and
 * returns its result as this type.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Holds the views of layout_setting_title.
 */
public abstract class LayoutSettingTitleBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView titleText;

  protected LayoutSettingTitleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    // Subclasses such as LayoutSettingMenuLogoutBinding pass their own titleText up, so this field
    // serves both rows.
    this.titleText = titleText;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static LayoutSettingTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static LayoutSettingTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The result is cast, so the binding created for this layout must extend this class.
    return ViewDataBinding.<LayoutSettingTitleBinding>inflateInternal(inflater, R.layout.layout_setting_title, root, attachToRoot, component);
  }
}
