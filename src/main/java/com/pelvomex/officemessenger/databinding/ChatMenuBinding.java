/*
 * Declares the views of layout_chat_menu as final fields, which a subclass fills once in its
 * constructor; ChatRoomInfoBinding is such a subclass. The static inflate methods both end in
 * inflateInternal with R.layout.layout_chat_menu. The three-argument form supplies
 * DataBindingUtil's default component. The returned object is the binding class the data binding
 * mapper registers for that layout.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.R;

/**
 * Holds the views of layout_chat_menu.
 */
public abstract class ChatMenuBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView memberCountText;

  @NonNull
  public final RecyclerView memberList;

  @NonNull
  public final AppCompatTextView addMemberButton;

  @NonNull
  public final AppCompatImageButton fileBoxButton;

  @NonNull
  public final AppCompatImageButton notiButton;

  @NonNull
  public final AppCompatImageButton settingButton;

  @NonNull
  public final LinearLayout secretRoomButton;

  @NonNull
  public final LinearLayout videoConferenceButton;

  @NonNull
  public final LinearLayout outButton;

  /**
   * Parameters arrive in field order, and the subclass passes them from its bindings array, slots
   * 1 to 9, so reordering them here must be matched there.
   */
  protected ChatMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView memberCountText,
      RecyclerView memberList,
      AppCompatTextView addMemberButton,
      AppCompatImageButton fileBoxButton,
      AppCompatImageButton notiButton,
      AppCompatImageButton settingButton,
      LinearLayout secretRoomButton,
      LinearLayout videoConferenceButton,
      LinearLayout outButton) {
    // The superclass keeps the component, root and local field count for its rebind machinery
    // before any view is stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.memberCountText = memberCountText;
    this.memberList = memberList;
    this.addMemberButton = addMemberButton;
    this.fileBoxButton = fileBoxButton;
    this.notiButton = notiButton;
    this.settingButton = settingButton;
    this.secretRoomButton = secretRoomButton;
    this.videoConferenceButton = videoConferenceButton;
    this.outButton = outButton;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static ChatMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is the one set through DataBindingUtil.setDefaultComponent and can be
    // null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static ChatMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal returns the binding created for the inflated layout, cast unchecked to
    // ChatMenuBinding. The root is added to the parent only when attachToRoot is true and the
    // parent is not null.
    return ViewDataBinding.<ChatMenuBinding>inflateInternal(inflater, R.layout.layout_chat_menu, root, attachToRoot, component);
  }
}
