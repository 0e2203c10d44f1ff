/*
 * Holds the views of a link button item: a divider, an item LinearLayout, an icon, a new badge
 * image and a title text. The three-argument inflate passes the default binding component to the
 * deprecated four-argument form, which inflates R.layout.layout_link_button_item.
 * ImageItemBindingImpl supplies the views from one mapBindings scan.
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
 * Holds the views of layout_link_button_item.
 */
public abstract class ImageItemBinding extends ViewDataBinding {
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final AppCompatImageView newBadge;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * The two image view parameters share one type, so swapping them in a subclass call compiles but
   * binds the wrong views.
   */
  protected ImageItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider,
      LinearLayout itemLayout,
      AppCompatImageView iconImage,
      AppCompatImageView newBadge,
      AppCompatTextView titleText) {
    // _localFieldCount is 0 in ImageItemBindingImpl, which observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.itemLayout = itemLayout;
    this.iconImage = iconImage;
    this.newBadge = newBadge;
    this.titleText = titleText;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both overloads end here, so layout resolution changes belong in this method.
    return ViewDataBinding.<ImageItemBinding>inflateInternal(inflater, R.layout.layout_link_button_item, root, attachToRoot, component);
  }
}
