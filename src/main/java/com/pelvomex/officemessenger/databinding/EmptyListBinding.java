/*
 * Gives typed access to the icon and text view of layout_empty_list, which EmptyViewBindingImpl
 * passes up as slots 1 and 2 after mapping the layout. Callers create it through the
 * three-argument inflate, which adds the default binding component.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Holds the views of layout_empty_list.
 */
public abstract class EmptyListBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView emptyIcon;

  @NonNull
  public final AppCompatTextView emptyText;

  /**
   * The icon comes before the text, matching the order in which EmptyViewBindingImpl passes its
   * slots.
   */
  protected EmptyListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView emptyIcon,
      AppCompatTextView emptyText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyIcon = emptyIcon;
    this.emptyText = emptyText;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static EmptyListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static EmptyListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is also added to root; otherwise root only supplies
    // layout params.
    return ViewDataBinding.<EmptyListBinding>inflateInternal(inflater, R.layout.layout_empty_list, root, attachToRoot, component);
  }
}
