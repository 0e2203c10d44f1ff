/*
 * Exposes the root, switch and label of a switch row as typed fields for a concrete binding that
 * resolves the views and passes them to the protected constructor, whose super call records the
 * component, root and observed-field count.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

public abstract class SwitchRowBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final SwitchCompat switchView;

  @NonNull
  public final AppCompatTextView labelText;

  protected SwitchRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rootLayout, SwitchCompat switchView, AppCompatTextView labelText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.switchView = switchView;
    this.labelText = labelText;
  }
}
