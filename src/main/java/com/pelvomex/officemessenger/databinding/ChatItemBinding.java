/*
 * Abstract holder for the views of layout_chat_office_call_recv: a root container, a project
 * SquircleView for the photo, left and right containers, and text views for name, title, action,
 * read count and date. The protected constructor stores each view once. The two shorter inflate
 * forms fill in no parent or the default binding component and pass on to the four-argument form,
 * the only one that calls inflateInternal.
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
import com.pelvomex.officemessenger.projectlib.ui.SquircleView;

/**
 * Holds the views of layout_chat_office_call_recv.
 */
public abstract class ChatItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Typed as the project's SquircleView, so callers use its own methods without a cast.
   */
  @NonNull
  public final SquircleView photoImage;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView actionText;

  @NonNull
  public final LinearLayout leftLayout;

  @NonNull
  public final AppCompatTextView readCountText;

  @NonNull
  public final AppCompatTextView dateText;

  @NonNull
  public final LinearLayout rightLayout;

  /**
   * _localFieldCount sizes ViewDataBinding's observable-field slots. The nine views are stored
   * once and cannot change afterwards.
   */
  protected ChatItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rootLayout,
      SquircleView photoImage,
      AppCompatTextView nameText,
      AppCompatTextView titleText,
      AppCompatTextView actionText,
      LinearLayout leftLayout,
      AppCompatTextView readCountText,
      AppCompatTextView dateText,
      LinearLayout rightLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.photoImage = photoImage;
    this.nameText = nameText;
    this.titleText = titleText;
    this.actionText = actionText;
    this.leftLayout = leftLayout;
    this.readCountText = readCountText;
    this.dateText = dateText;
    this.rightLayout = rightLayout;
  }

  /**
   * Inflates without a parent.
   */
  @NonNull
  public static ChatItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root's width and height attributes are not resolved
    // against a parent.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static ChatItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the new tree to root; false uses root only for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static ChatItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal builds the tree from layout_chat_office_call_recv with component as given
    // and returns the matching binding.
    return ViewDataBinding.<ChatItemBinding>inflateInternal(inflater, R.layout.layout_chat_office_call_recv, root, attachToRoot, component);
  }
}
