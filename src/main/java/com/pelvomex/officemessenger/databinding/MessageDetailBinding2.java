/*
 * Typed holder for the notice view screen's seventeen id'd views. These are a NestedScrollView,
 * title and date text, an attachment row of icon, name, size and count, a divider, a WebView for
 * the body, and previous and next entries each built from a LinearLayout, an image and a text. All
 * fields are final and are set once by the constructor from views that a subclass such as
 * MessageDetailBindingImpl finds. The static inflate and bind methods create or attach a binding
 * for activity_notice_view with DataBindingUtil's default component and cast it to this type.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Notice view screen: title, date, attachment row, the notice body and the bottom bar with
 * previous and next.
 */
public abstract class MessageDetailBinding2 extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivFileIcon;

  @NonNull
  public final AppCompatImageView ivNext;

  @NonNull
  public final AppCompatImageView ivPrevious;

  @NonNull
  public final LinearLayout llBottomFrame;

  @NonNull
  public final LinearLayout llFileInfo;

  @NonNull
  public final LinearLayout llNext;

  @NonNull
  public final LinearLayout llPrevious;

  @NonNull
  public final NestedScrollView scrollMessageMain;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final AppCompatTextView tvFileCount;

  @NonNull
  public final AppCompatTextView tvFileName;

  @NonNull
  public final AppCompatTextView tvFileSize;

  @NonNull
  public final AppCompatTextView tvNext;

  @NonNull
  public final AppCompatTextView tvPrevious;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final View vFileDivider;

  /**
   * A WebView, so the body is shown as web content rather than through a text view.
   */
  @NonNull
  public final WebView wvContent;

  /**
   * Parameters run in alphabetical field order. MessageDetailBindingImpl maps its slots onto them,
   * for example ivFileIcon from slot 5 and wvContent from slot 10, so renaming a field changes the
   * order a subclass must follow.
   */
  protected MessageDetailBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView ivFileIcon,
      AppCompatImageView ivNext,
      AppCompatImageView ivPrevious,
      LinearLayout llBottomFrame,
      LinearLayout llFileInfo,
      LinearLayout llNext,
      LinearLayout llPrevious,
      NestedScrollView scrollMessageMain,
      AppCompatTextView tvDate,
      AppCompatTextView tvFileCount,
      AppCompatTextView tvFileName,
      AppCompatTextView tvFileSize,
      AppCompatTextView tvNext,
      AppCompatTextView tvPrevious,
      AppCompatTextView tvTitle,
      View vFileDivider,
      WebView wvContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivFileIcon = ivFileIcon;
    this.ivNext = ivNext;
    this.ivPrevious = ivPrevious;
    this.llBottomFrame = llBottomFrame;
    this.llFileInfo = llFileInfo;
    this.llNext = llNext;
    this.llPrevious = llPrevious;
    this.scrollMessageMain = scrollMessageMain;
    this.tvDate = tvDate;
    this.tvFileCount = tvFileCount;
    this.tvFileName = tvFileName;
    this.tvFileSize = tvFileSize;
    this.tvNext = tvNext;
    this.tvPrevious = tvPrevious;
    this.tvTitle = tvTitle;
    this.vFileDivider = vFileDivider;
    this.wvContent = wvContent;
  }

  @NonNull
  public static MessageDetailBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Adds the inflated activity_notice_view to root only when attachToRoot is true.
    return ViewDataBinding.<MessageDetailBinding2>inflateInternal(inflater, R.layout.activity_notice_view, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MessageDetailBinding2 inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the inflated root keeps no layout params from a parent.
    return ViewDataBinding.<MessageDetailBinding2>inflateInternal(inflater, R.layout.activity_notice_view, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static MessageDetailBinding2 bind(@NonNull View view) {
    // Attaches a binding to a view already inflated from activity_notice_view; the cast fails with
    // ClassCastException if the binding found is of another type.
    return (MessageDetailBinding2) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_notice_view);
  }
}
