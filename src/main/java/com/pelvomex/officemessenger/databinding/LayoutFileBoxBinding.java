/*
 * Abstract view holder for the layout_file_box layout. It exposes a row container, an icon and
 * four text views as final fields, and offers static inflate methods that build a binding from the
 * layout resource. A concrete subclass such as LayoutFileBoxBinding2 supplies the views through
 * the protected constructor. The three-argument inflate passes DataBindingUtil's default component
 * to the four-argument one, which hands everything to ViewDataBinding.inflateInternal.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Holds the views of layout_file_box.
 */
public abstract class LayoutFileBoxBinding extends ViewDataBinding {
  /**
   * Container for the other views; in LayoutFileBoxBinding2 it is the layout's root, taken from
   * slot 0.
   */
  @NonNull
  public final LinearLayout boxLayout;

  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final AppCompatTextView sizeText;

  @NonNull
  public final AppCompatTextView countText;

  @NonNull
  public final AppCompatTextView dateText;

  @NonNull
  public final AppCompatTextView nameText;

  /**
   * The fields are set once here and never reassigned, so every caller sees the same view objects
   * for the life of the binding.
   */
  protected LayoutFileBoxBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout boxLayout,
      AppCompatImageView iconView,
      AppCompatTextView sizeText,
      AppCompatTextView countText,
      AppCompatTextView dateText,
      AppCompatTextView nameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.boxLayout = boxLayout;
    this.iconView = iconView;
    this.sizeText = sizeText;
    this.countText = countText;
    this.dateText = dateText;
    this.nameText = nameText;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static LayoutFileBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static LayoutFileBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutFileBoxBinding>inflateInternal(inflater, R.layout.layout_file_box, root, attachToRoot, component);
  }
}
