/*
 * Gives typed access to the icon, the primary and secondary text views and the button of
 * layout_setting_device_manager, stored as public final fields that a generated subclass fills
 * once through the protected constructor. Callers get an instance from the three-argument inflate,
 * which adds the default binding component and hands off to the four-argument form and
 * ViewDataBinding.inflateInternal.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Holds the views of layout_setting_device_manager.
 */
public abstract class DeviceManagerSettingBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView primaryText;

  @NonNull
  public final AppCompatTextView secondaryText;

  @NonNull
  public final AppCompatButton button;

  /**
   * _localFieldCount is the number of observable fields ViewDataBinding tracks for the layout; the
   * four views must arrive in parameter order.
   */
  protected DeviceManagerSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView icon,
      AppCompatTextView primaryText,
      AppCompatTextView secondaryText,
      AppCompatButton button) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.button = button;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static DeviceManagerSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is read on each call, so one set later through
    // DataBindingUtil.setDefaultComponent is used.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static DeviceManagerSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated views are also added to root.
    return ViewDataBinding.<DeviceManagerSettingBinding>inflateInternal(inflater, R.layout.layout_setting_device_manager, root, attachToRoot, component);
  }
}
