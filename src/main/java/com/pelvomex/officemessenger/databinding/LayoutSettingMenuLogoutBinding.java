/*
 * Declares the view fields of the logout settings row on top of the title row's titleText, adding
 * its LinearLayout root. Callers get an instance through inflate. The three-argument form passes
 * the default component to the four-argument one, which calls inflateInternal with the
 * layout_setting_menu_logout resource.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Holds the views of layout_setting_menu_logout.
 */
public abstract class LayoutSettingMenuLogoutBinding extends LayoutSettingTitleBinding {
  @NonNull
  public final LinearLayout rootLayout;

  protected LayoutSettingMenuLogoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView titleText,
      LinearLayout rootLayout) {
    // titleText is stored by LayoutSettingTitleBinding, so this class only keeps rootLayout.
    super(_bindingComponent, _root, _localFieldCount, titleText);
    this.rootLayout = rootLayout;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static LayoutSettingMenuLogoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static LayoutSettingMenuLogoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal casts the inflated binding to this type, so the binding the layout id yields
    // must extend this class.
    return ViewDataBinding.<LayoutSettingMenuLogoutBinding>inflateInternal(inflater, R.layout.layout_setting_menu_logout, root, attachToRoot, component);
  }
}
