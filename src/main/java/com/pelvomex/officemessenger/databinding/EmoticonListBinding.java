/*
 * Wraps the single GridView of layout_popupview_emoticon_grid as a public final field set once
 * through the protected constructor by a generated subclass; the three-argument inflate supplies
 * the default binding component and delegates to the four-argument form.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Holds the views of layout_popupview_emoticon_grid.
 */
public abstract class EmoticonListBinding extends ViewDataBinding {
  @NonNull
  public final GridView gridView;

  /**
   * The grid is the only view handed over; _localFieldCount tells ViewDataBinding how many
   * observable fields to track.
   */
  protected EmoticonListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      GridView gridView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gridView = gridView;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static EmoticonListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is looked up on every call.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static EmoticonListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EmoticonListBinding>inflateInternal(inflater, R.layout.layout_popupview_emoticon_grid, root, attachToRoot, component);
  }
}
