/*
 * Holds a single image button handle for a layout whose root is that button; the protected
 * constructor stores what a subclass supplies.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.ViewDataBinding;

public abstract class ImageButtonBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageButton button;

  protected ImageButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageButton button) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
  }
}
