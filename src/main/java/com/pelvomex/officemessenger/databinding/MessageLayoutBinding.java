/*
 * Data-binding holder for the message row layout. The constructor stores ten view references as
 * public final fields: four icons, a selection checkbox, the content and action containers, and
 * the title, subtitle and time texts. The static inflate methods build a concrete binding from
 * R.layout.layout_message, and callers then reach the row's views only through these fields.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

public abstract class MessageLayoutBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView iconPrimary;

  @NonNull
  public final AppCompatImageView iconSecondary;

  @NonNull
  public final AppCompatCheckBox selectCheckBox;

  @NonNull
  public final AppCompatImageView iconTertiary;

  @NonNull
  public final AppCompatImageView iconQuaternary;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView timeText;

  /**
   * Called by the concrete binding class with views already found in the inflated tree. _root and
   * _localFieldCount go straight to ViewDataBinding, which sizes its table of observed variables
   * from the count.
   */
  protected MessageLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView iconPrimary, AppCompatImageView iconSecondary,
      AppCompatCheckBox selectCheckBox, AppCompatImageView iconTertiary,
      AppCompatImageView iconQuaternary, LinearLayout contentLayout, LinearLayout actionLayout,
      AppCompatTextView titleText, AppCompatTextView subtitleText, AppCompatTextView timeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconPrimary = iconPrimary;
    this.iconSecondary = iconSecondary;
    this.selectCheckBox = selectCheckBox;
    this.iconTertiary = iconTertiary;
    this.iconQuaternary = iconQuaternary;
    this.contentLayout = contentLayout;
    this.actionLayout = actionLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.timeText = timeText;
  }

  /**
   * Convenience entry that supplies DataBindingUtil's default binding component, so callers need
   * not pass one. root and attachToRoot behave as they do in LayoutInflater.inflate.
   */
  @NonNull
  public static MessageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Delegates to ViewDataBinding.inflateInternal with the fixed layout id. The component may be
   * null and is handed through unchanged, and the generic parameter types the result as this
   * binding.
   */
  @Deprecated
  @NonNull
  public static MessageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MessageLayoutBinding>inflateInternal(inflater, R.layout.layout_message, root, attachToRoot, component);
  }
}
