/*
 * Holds the row views of a checkable settings item as final fields set once in the constructor:
 * the root LinearLayout, a label and a check box. Callers create it through inflate. The
 * three-argument overload supplies DataBindingUtil's default component, and the four-argument one
 * inflates R.layout.layout_setting_menu_check through inflateInternal, which returns the binding
 * for that layout.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Holds the views of layout_setting_menu_check.
 */
public abstract class ItemCheckableBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final AppCompatTextView labelText;

  @NonNull
  public final AppCompatCheckBox checkBox;

  protected ItemCheckableBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rootLayout,
      AppCompatTextView labelText,
      AppCompatCheckBox checkBox) {
    // The base class is given the root and the local field count before the view fields are
    // stored. The fields are final, so they can only be assigned here.
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.labelText = labelText;
    this.checkBox = checkBox;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static ItemCheckableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static ItemCheckableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemCheckableBinding>inflateInternal(inflater, R.layout.layout_setting_menu_check, root, attachToRoot, component);
  }
}
