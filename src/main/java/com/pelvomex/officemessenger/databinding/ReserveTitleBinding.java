/*
 * Gives typed access to one row of the reserve list title. The three-argument inflate passes the
 * default binding component to the four-argument one. That one asks ViewDataBinding to inflate the
 * layout and build the binding, whose constructor stores the container, title and icon views.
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
 * Holds the views of layout_list_reserve_title.
 */
public abstract class ReserveTitleBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout reserveContainer;

  @NonNull
  public final AppCompatTextView reserveTitle;

  @NonNull
  public final AppCompatImageView reserveIcon;

  protected ReserveTitleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout reserveContainer,
      AppCompatTextView reserveTitle,
      AppCompatImageView reserveIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.reserveContainer = reserveContainer;
    this.reserveTitle = reserveTitle;
    this.reserveIcon = reserveIcon;
  }

  @NonNull
  public static ReserveTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReserveTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the row is not added to root, and root only supplies its layout
    // parameters.
    return ViewDataBinding.<ReserveTitleBinding>inflateInternal(inflater, R.layout.layout_list_reserve_title, root, attachToRoot, component);
  }
}
