/*
 * Declares three views of activity_login_permission as final fields that a subclass sets. The
 * inflate and bind methods all use that layout with DataBindingUtil's default component.
 * ComposeMessageBinding exposes a binding of this type as toolbarLayout.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Permission notice shown over the login screen: description, the pre-Oreo permission row and the
 * confirm button.
 */
public abstract class ComposeToolbarBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView descriptionText;

  @NonNull
  public final LinearLayout preOreoPermissionRow;

  @NonNull
  public final AppCompatButton confirmButton;

  /**
   * The views must come in this order: description, permission row, confirm button.
   */
  protected ComposeToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView descriptionText,
      LinearLayout preOreoPermissionRow,
      AppCompatButton confirmButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.descriptionText = descriptionText;
    this.preOreoPermissionRow = preOreoPermissionRow;
    this.confirmButton = confirmButton;
  }

  @NonNull
  public static ComposeToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The cast is unchecked, because inflateInternal returns the binding class registered for this
    // layout.
    return ViewDataBinding.<ComposeToolbarBinding>inflateInternal(inflater, R.layout.activity_login_permission, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ComposeToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return ViewDataBinding.<ComposeToolbarBinding>inflateInternal(inflater, R.layout.activity_login_permission, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static ComposeToolbarBinding bind(@NonNull View view) {
    // Attaches to views already inflated from this layout.
    return (ComposeToolbarBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_login_permission);
  }
}
