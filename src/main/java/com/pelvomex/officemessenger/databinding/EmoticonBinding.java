/*
 * Gives typed access to the ViewPager2, the bookmark icon, the HorizontalScrollView and the
 * LinearLayout of layout_popupview_emoticon. EmoticonBindingImpl fills the fields once through the
 * protected constructor after mapping the layout's ids, and callers get an instance through the
 * three-argument inflate, which supplies the default binding component.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvomex.officemessenger.R;

/**
 * Holds the views of layout_popupview_emoticon.
 */
public abstract class EmoticonBinding extends ViewDataBinding {
  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final AppCompatImageView bookmark;

  @NonNull
  public final HorizontalScrollView iconScroll;

  @NonNull
  public final LinearLayout iconLayout;

  /**
   * EmoticonBindingImpl passes its mapped slots 1 to 4 here in parameter order, so reordering
   * these parameters means reordering its arguments too.
   */
  protected EmoticonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewPager2 viewPager,
      AppCompatImageView bookmark,
      HorizontalScrollView iconScroll,
      LinearLayout iconLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewPager = viewPager;
    this.bookmark = bookmark;
    this.iconScroll = iconScroll;
    this.iconLayout = iconLayout;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static EmoticonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is read on each call, not cached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static EmoticonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding instance the library creates for
    // it.
    return ViewDataBinding.<EmoticonBinding>inflateInternal(inflater, R.layout.layout_popupview_emoticon, root, attachToRoot, component);
  }
}
