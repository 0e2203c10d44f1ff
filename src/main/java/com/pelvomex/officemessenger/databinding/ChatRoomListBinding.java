/*
 * Declares the view handles of a chat-room list row: profile and secret-profile images, a check
 * box, name, member-count, last-chat, date and unread texts, and alarm and emoticon icons, all
 * inside a linear layout. Subclasses receive the views already located and the protected
 * constructor only stores them. The static inflate methods inflate R.layout.layout_chat_room_list
 * and return the binding the data binding library attaches to that layout. The three-argument form
 * passes the default component.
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
import com.pelvomex.officemessenger.projectlib.ui.SquircleView;

public abstract class ChatRoomListBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView alarmIcon;

  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final AppCompatImageView emoticonIcon;

  @NonNull
  public final SquircleView profileImage;

  @NonNull
  public final SquircleView profileSecretImage;

  /**
   * Holds the row's top-level LinearLayout, which the concrete binding takes from slot 0 of its
   * bound array.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final AppCompatTextView chatText;

  @NonNull
  public final AppCompatTextView dateText;

  @NonNull
  public final AppCompatTextView memberCountText;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatTextView unreadText;

  protected ChatRoomListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView alarmIcon, AppCompatCheckBox checkBox, AppCompatImageView emoticonIcon,
      SquircleView profileImage, SquircleView profileSecretImage, LinearLayout root,
      AppCompatTextView chatText, AppCompatTextView dateText, AppCompatTextView memberCountText,
      AppCompatTextView nameText, AppCompatTextView unreadText) {
    // _localFieldCount tells the base class how many observable fields to listen to; the concrete
    // binding passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.alarmIcon = alarmIcon;
    this.checkBox = checkBox;
    this.emoticonIcon = emoticonIcon;
    this.profileImage = profileImage;
    this.profileSecretImage = profileSecretImage;
    this.root = root;
    this.chatText = chatText;
    this.dateText = dateText;
    this.memberCountText = memberCountText;
    this.nameText = nameText;
    this.unreadText = unreadText;
  }

  @NonNull
  public static ChatRoomListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChatRoomListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot follows LayoutInflater rules: when true the row is added to root, and when
    // false root only supplies layout params.
    return ViewDataBinding.<ChatRoomListBinding>inflateInternal(inflater, R.layout.layout_chat_room_list, root, attachToRoot, component);
  }
}
