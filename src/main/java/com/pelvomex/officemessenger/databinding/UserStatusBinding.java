/*
 * Abstract view holder for layout_link_disturb. It keeps the status layout and text, a mail
 * switch, the mail-on and mail-off layouts, the push label and the push switch as final public
 * fields. Both inflate methods end in one inflateInternal call for that layout, the three-argument
 * form adding the default binding component.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Holds the views of layout_link_disturb.
 */
public abstract class UserStatusBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout statusLayout;

  @NonNull
  public final AppCompatTextView statusText;

  @NonNull
  public final SwitchCompat mailSwitch;

  @NonNull
  public final LinearLayout mailOnLayout;

  @NonNull
  public final AppCompatTextView pushLabel;

  @NonNull
  public final SwitchCompat pushSwitch;

  @NonNull
  public final LinearLayout mailOffLayout;

  protected UserStatusBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout statusLayout,
      AppCompatTextView statusText,
      SwitchCompat mailSwitch,
      LinearLayout mailOnLayout,
      AppCompatTextView pushLabel,
      SwitchCompat pushSwitch,
      LinearLayout mailOffLayout) {
    // Base construction must come first; the assignments after it only store the views the
    // concrete subclass found.
    super(_bindingComponent, _root, _localFieldCount);
    this.statusLayout = statusLayout;
    this.statusText = statusText;
    this.mailSwitch = mailSwitch;
    this.mailOnLayout = mailOnLayout;
    this.pushLabel = pushLabel;
    this.pushSwitch = pushSwitch;
    this.mailOffLayout = mailOffLayout;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static UserStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static UserStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast to UserStatusBinding relies on the data-binding mapper creating a subclass for
    // R.layout.layout_link_disturb; with attachToRoot true the inflated view is added to root.
    return ViewDataBinding.<UserStatusBinding>inflateInternal(inflater, R.layout.layout_link_disturb, root, attachToRoot, component);
  }
}
