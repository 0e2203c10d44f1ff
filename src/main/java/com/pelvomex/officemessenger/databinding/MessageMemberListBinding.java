/*
 * Holds typed references to the views of the message member-list row and inflates that layout
 * through the data-binding library, with a concrete subclass resolving the views. inflate fills in
 * the default component from DataBindingUtil and defers to inflateWithComponent, which inflates
 * layout_message_memberlist and returns the binding built for it.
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
import com.pelvomex.officemessenger.projectlib.ui.SquircleView;

public abstract class MessageMemberListBinding extends ViewDataBinding {
  @NonNull
  public final SquircleView avatarView;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final AppCompatTextView subtitleText;

  protected MessageMemberListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SquircleView avatarView, SquircleView avatarFrameView, AppCompatImageView badgeImageView,
      AppCompatTextView titleText, AppCompatImageView iconView, AppCompatTextView subtitleText) {
    // Records the component, root and observed-field count. The avatar, title, icon and subtitle
    // views are then exposed as public fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarView = avatarView;
    this.titleText = titleText;
    this.iconView = iconView;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public static MessageMemberListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MessageMemberListBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The result is typed as this class, so it relies on the layout's binding class extending
    // MessageMemberListBinding.
    return ViewDataBinding.<MessageMemberListBinding>inflateInternal(inflater, R.layout.layout_message_memberlist, root, attachToRoot, component);
  }
}
