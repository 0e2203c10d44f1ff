/*
 * Typed holder for the notice list item: a row container, a selection check box, an unread image,
 * title, contents and date text, and an attachment image, all final and set once by the
 * constructor from a subclass. The three-argument inflate forwards to the four-argument one with
 * DataBindingUtil's default component. Only the four-argument form calls inflateInternal for
 * layout_notice, so any change to how the layout is inflated belongs there.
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

/**
 * Holds the views of layout_notice.
 */
public abstract class NoticeItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llItem;

  @NonNull
  public final AppCompatCheckBox cbSelect;

  @NonNull
  public final AppCompatImageView ivUnread;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvContents;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final AppCompatImageView ivAttachment;

  /**
   * Parameter order matches field declaration order, llItem first and ivAttachment last, not
   * alphabetical order. A subclass must pass its views in exactly this sequence.
   */
  protected NoticeItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llItem,
      AppCompatCheckBox cbSelect,
      AppCompatImageView ivUnread,
      AppCompatTextView tvTitle,
      AppCompatTextView tvContents,
      AppCompatTextView tvDate,
      AppCompatImageView ivAttachment) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llItem = llItem;
    this.cbSelect = cbSelect;
    this.ivUnread = ivUnread;
    this.tvTitle = tvTitle;
    this.tvContents = tvContents;
    this.tvDate = tvDate;
    this.ivAttachment = ivAttachment;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static NoticeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is read on each call, so a component set later through DataBindingUtil
    // takes effect for later inflations.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static NoticeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated root is added to root; with false, root only supplies
    // layout params.
    return ViewDataBinding.<NoticeItemBinding>inflateInternal(inflater, R.layout.layout_notice, root, attachToRoot, component);
  }
}
