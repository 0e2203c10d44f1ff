/*
 * Abstract holder for the views of activity_mynote_view, kept as public final fields so screen
 * code reaches them without findViewById. A concrete subclass finds the views and passes them to
 * the protected constructor. The static methods create instances. The two inflate forms build the
 * view tree from the layout, and bind wraps a tree that already exists. All three use the default
 * binding component from DataBindingUtil.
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
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.appbar.AppBarLayout;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ui.OMWebView;

/**
 * My-note view screen: subject, date, attachment row between two divider lines, the note body and
 * the bottom bar with more, previous and next.
 */
public abstract class ActivityMynoteViewBinding extends ViewDataBinding {
  /**
   * Typed as the project's OMWebView rather than a platform WebView, so callers can use its own
   * methods without a cast.
   */
  @NonNull
  public final OMWebView webContent;

  @NonNull
  public final AppCompatImageView ivFileIcon;

  @NonNull
  public final AppCompatImageView ivFileList;

  @NonNull
  public final AppCompatImageView ivNext;

  @NonNull
  public final AppCompatImageView ivPrev;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final LinearLayout layoutFile;

  @NonNull
  public final LinearLayout lineFileTop;

  @NonNull
  public final LinearLayout bottomMenu;

  @NonNull
  public final LinearLayout lineFileBottom;

  @NonNull
  public final ConstraintLayout messageControl;

  @NonNull
  public final LinearLayout layoutNext;

  @NonNull
  public final LinearLayout layoutPrev;

  @NonNull
  public final AppCompatImageView btnMore;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final AppCompatTextView tvFileCount;

  @NonNull
  public final AppCompatTextView tvFileName;

  @NonNull
  public final AppCompatTextView tvFileSize;

  @NonNull
  public final AppCompatTextView tvSubject;

  @NonNull
  public final AppCompatTextView tvNext;

  @NonNull
  public final AppCompatTextView tvPrev;

  @NonNull
  public final View centerLine;

  /**
   * Called by the concrete subclass with views it has already located. _localFieldCount goes to
   * ViewDataBinding to size its observable-field slots. The view fields are assigned once here,
   * which is why they can be final.
   */
  protected ActivityMynoteViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar,
      OMWebView webContent,
      AppCompatImageView ivFileIcon,
      AppCompatImageView ivFileList,
      AppCompatImageView ivNext,
      AppCompatImageView ivPrev,
      LinearLayout bottomBar,
      LinearLayout layoutFile,
      LinearLayout lineFileTop,
      LinearLayout bottomMenu,
      LinearLayout lineFileBottom,
      ConstraintLayout messageControl,
      LinearLayout layoutNext,
      LinearLayout layoutPrev,
      AppCompatImageView btnMore,
      NestedScrollView scrollView,
      Toolbar toolbar,
      AppCompatTextView tvDate,
      AppCompatTextView tvFileCount,
      AppCompatTextView tvFileName,
      AppCompatTextView tvFileSize,
      AppCompatTextView tvSubject,
      AppCompatTextView tvNext,
      AppCompatTextView tvPrev,
      View centerLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.webContent = webContent;
    this.ivFileIcon = ivFileIcon;
    this.ivFileList = ivFileList;
    this.ivNext = ivNext;
    this.ivPrev = ivPrev;
    this.bottomBar = bottomBar;
    this.layoutFile = layoutFile;
    this.lineFileTop = lineFileTop;
    this.bottomMenu = bottomMenu;
    this.lineFileBottom = lineFileBottom;
    this.messageControl = messageControl;
    this.layoutNext = layoutNext;
    this.layoutPrev = layoutPrev;
    this.btnMore = btnMore;
    this.scrollView = scrollView;
    this.tvDate = tvDate;
    this.tvFileCount = tvFileCount;
    this.tvFileName = tvFileName;
    this.tvFileSize = tvFileSize;
    this.tvSubject = tvSubject;
    this.tvNext = tvNext;
    this.tvPrev = tvPrev;
    this.centerLine = centerLine;
  }

  /**
   * Inflates activity_mynote_view under root. When attachToRoot is true the new tree is added to
   * root; otherwise root only supplies layout parameters. getRoot() on the result is the tree's
   * top view.
   */
  @NonNull
  public static ActivityMynoteViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<ActivityMynoteViewBinding>inflateInternal(inflater, R.layout.activity_mynote_view, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the layout root's width
   * and height attributes are not resolved against any parent.
   */
  @NonNull
  public static ActivityMynoteViewBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<ActivityMynoteViewBinding>inflateInternal(inflater, R.layout.activity_mynote_view, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Builds a binding over a tree already inflated from activity_mynote_view. The layout id tells
   * the binder which concrete class to create, and the cast holds because that class extends this
   * one.
   */
  public static ActivityMynoteViewBinding bind(@NonNull View view) {
    return (ActivityMynoteViewBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_mynote_view);
  }
}
