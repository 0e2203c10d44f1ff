/*
 * Data-binding holder for a text row. Its constructor sets three public final fields, the row's
 * RelativeLayout root and its title and detail texts, from views the concrete binding has already
 * found.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class TextRowBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView detailText;

  protected TextRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView arrowIcon, RelativeLayout rootLayout, AppCompatTextView titleText,
      AppCompatTextView detailText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.titleText = titleText;
    this.detailText = detailText;
  }
}
