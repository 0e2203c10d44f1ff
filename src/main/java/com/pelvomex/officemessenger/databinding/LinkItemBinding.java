/*
 * Declares the views of a link item row: a container layout and text views for the link and its
 * title. Both inflate helpers inflate R.layout.layout_link_item and return the binding attached to
 * the new view. The shorter helper supplies the default component.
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

public abstract class LinkItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout item;

  @NonNull
  public final AppCompatTextView linkText;

  @NonNull
  public final AppCompatTextView titleText;

  protected LinkItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout item, AppCompatTextView linkText, AppCompatTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.item = item;
    this.linkText = linkText;
    this.titleText = titleText;
  }

  @NonNull
  public static LinkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default binding component so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LinkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the binding the library attaches to this layout, typed as LinkItemBinding.
    return ViewDataBinding.<LinkItemBinding>inflateInternal(inflater, R.layout.layout_link_item, root, attachToRoot, component);
  }
}
