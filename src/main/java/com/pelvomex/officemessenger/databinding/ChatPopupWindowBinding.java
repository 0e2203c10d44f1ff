/*
 * Holds the thirteen views of layout_chat_popup_window as final fields, which a subclass
 * constructor sets. Three inflate methods all reach inflateInternal with that layout. The
 * one-argument form inflates with no parent, the three-argument form adds the parent choice, and
 * the deprecated four-argument form makes the actual library call with the component it is given.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Holds the views of layout_chat_popup_window.
 */
public abstract class ChatPopupWindowBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llPanelMenu;

  @NonNull
  public final AppCompatImageButton ibPanelKeyboard;

  @NonNull
  public final AppCompatImageButton ibPanelEmoticon;

  @NonNull
  public final AppCompatImageButton ibPanelRecent;

  @NonNull
  public final AppCompatImageButton ibPanelClose;

  @NonNull
  public final LinearLayout llEmoticonContainer;

  /**
   * Typed as plain View, unlike its neighbours, so only View methods are available on it without a
   * cast.
   */
  @NonNull
  public final View llItemEmoticon;

  @NonNull
  public final RelativeLayout rlItemEmoticon;

  @NonNull
  public final LinearLayout addFilePanel;

  @NonNull
  public final LinearLayout llPopupCamera;

  @NonNull
  public final LinearLayout llPopupPhoto;

  @NonNull
  public final LinearLayout llPopupVideo;

  @NonNull
  public final LinearLayout llPopupFile;

  /**
   * Each view argument is stored unchanged in the field of the same name, so the subclass must
   * pass them in exactly this order.
   */
  protected ChatPopupWindowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llPanelMenu,
      AppCompatImageButton ibPanelKeyboard,
      AppCompatImageButton ibPanelEmoticon,
      AppCompatImageButton ibPanelRecent,
      AppCompatImageButton ibPanelClose,
      LinearLayout llEmoticonContainer,
      View llItemEmoticon,
      RelativeLayout rlItemEmoticon,
      LinearLayout addFilePanel,
      LinearLayout llPopupCamera,
      LinearLayout llPopupPhoto,
      LinearLayout llPopupVideo,
      LinearLayout llPopupFile) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llPanelMenu = llPanelMenu;
    this.ibPanelKeyboard = ibPanelKeyboard;
    this.ibPanelEmoticon = ibPanelEmoticon;
    this.ibPanelRecent = ibPanelRecent;
    this.ibPanelClose = ibPanelClose;
    this.llEmoticonContainer = llEmoticonContainer;
    this.llItemEmoticon = llItemEmoticon;
    this.rlItemEmoticon = rlItemEmoticon;
    this.addFilePanel = addFilePanel;
    this.llPopupCamera = llPopupCamera;
    this.llPopupPhoto = llPopupPhoto;
    this.llPopupVideo = llPopupVideo;
    this.llPopupFile = llPopupFile;
  }

  /**
   * Inflates without a parent.
   */
  @NonNull
  public static ChatPopupWindowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater ignores the root's layout params from the XML until the view
    // is added somewhere.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static ChatPopupWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the deprecated form, passing the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static ChatPopupWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The root joins the parent only when attachToRoot is true and the parent is not null; in any
    // case the returned binding is cast unchecked.
    return ViewDataBinding.<ChatPopupWindowBinding>inflateInternal(inflater, R.layout.layout_chat_popup_window, root, attachToRoot, component);
  }
}
