/*
 * Holds the view handles for a drawer-based chat screen: the drawer, the message list, an input
 * row with edit text, action and attachment buttons, emoticon preview pieces, a photo area, an
 * avatar, title texts and a count. Three members are bindings of included layouts (header,
 * progressLayout, searchBar), so their inner views are reached through those bindings rather than
 * directly. The protected constructor only stores what a subclass passes.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelvomex.officemessenger.projectlib.ui.SquircleView;

public abstract class DrawerActivityBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final AppCompatEditText editText;

  @NonNull
  public final AppCompatImageButton actionButton;

  @NonNull
  public final AppCompatImageView addFileButton;

  @NonNull
  public final AppCompatImageView attachImage;

  @NonNull
  public final AppCompatImageView emoticonImage;

  @NonNull
  public final AppCompatImageView emoticonPreviewClose;

  @NonNull
  public final AppCompatImageView newChatEmoticon;

  @NonNull
  public final AppCompatImageView newChatFileIcon;

  @NonNull
  public final SquircleView avatar;

  /**
   * Binding of an included layout; its own views and pending state belong to that binding, not to
   * this one.
   */
  @NonNull
  public final ChatMenuBinding header;

  @NonNull
  public final View divider;

  /**
   * Included binding for the loading indicator, reached through its own fields.
   */
  @NonNull
  public final LoadingSyncBinding progressLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final RelativeLayout photoLayout;

  @NonNull
  public final LinearLayout inputLayout;

  /**
   * Included binding for the search bar; its views are not exposed as fields here.
   */
  @NonNull
  public final ChatPopupWindowBinding searchBar;

  /**
   * A ListView, so message rows come from an adapter rather than from this binding.
   */
  @NonNull
  public final ListView messageList;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView countText;

  protected DrawerActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DrawerLayout drawer, AppCompatEditText editText, AppCompatImageButton actionButton,
      AppCompatImageView addFileButton, AppCompatImageView attachImage,
      AppCompatImageView emoticonImage, AppCompatImageView emoticonPreviewClose,
      AppCompatImageView newChatEmoticon, AppCompatImageView newChatFileIcon, SquircleView avatar,
      ChatMenuBinding header, View divider, LoadingSyncBinding progressLayout,
      LinearLayout contentLayout, LinearLayout bottomLayout, RelativeLayout photoLayout,
      LinearLayout inputLayout, ChatPopupWindowBinding searchBar, ListView messageList,
      Toolbar toolbar, AppCompatTextView titleText, AppCompatTextView subtitleText,
      AppCompatTextView countText) {
    // _localFieldCount is the number of observable fields the base class should watch for the
    // subclass.
    super(_bindingComponent, _root, _localFieldCount);
    this.drawer = drawer;
    this.editText = editText;
    this.actionButton = actionButton;
    this.addFileButton = addFileButton;
    this.attachImage = attachImage;
    this.emoticonImage = emoticonImage;
    this.emoticonPreviewClose = emoticonPreviewClose;
    this.newChatEmoticon = newChatEmoticon;
    this.newChatFileIcon = newChatFileIcon;
    this.avatar = avatar;
    this.header = header;
    this.divider = divider;
    this.progressLayout = progressLayout;
    this.contentLayout = contentLayout;
    this.bottomLayout = bottomLayout;
    this.photoLayout = photoLayout;
    this.inputLayout = inputLayout;
    this.searchBar = searchBar;
    this.messageList = messageList;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.countText = countText;
  }
}
