/*
 * Declares the views of activity_room_info_setting as final fields, with loadingSync being the
 * binding object of an included layout. A subclass constructor supplies these views. The inflate
 * and bind methods all use that layout and DataBindingUtil's default component.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.appbar.AppBarLayout;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ui.SquircleView;

/**
 * Chat room settings screen: room photo, room name field with clear button and counter, the chat
 * sync row and the included sync progress overlay (loadingSync).
 */
public abstract class ChatSyncBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatEditText edText;

  @NonNull
  public final AppCompatImageView ivClear;

  @NonNull
  public final SquircleView ivProfile;

  @NonNull
  public final LinearLayout llChatSync;

  /**
   * Holds a binding object, not a view, so the included layout's views are reached through its own
   * fields.
   */
  @NonNull
  public final LoadingSyncBinding loadingSync;

  @NonNull
  public final RelativeLayout rlPhoto;

  @NonNull
  public final AppCompatTextView tvChatSync;

  @NonNull
  public final AppCompatTextView tvTextCount;

  /**
   * Arguments must follow this order, which the subclass takes from its bindings array.
   */
  protected ChatSyncBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appbar,
      AppCompatEditText edText,
      AppCompatImageView ivClear,
      SquircleView ivProfile,
      LinearLayout llChatSync,
      LoadingSyncBinding loadingSync,
      RelativeLayout rlPhoto,
      Toolbar toolbar,
      AppCompatTextView tvChatSync,
      AppCompatTextView tvTextCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.edText = edText;
    this.ivClear = ivClear;
    this.ivProfile = ivProfile;
    this.llChatSync = llChatSync;
    this.loadingSync = loadingSync;
    this.rlPhoto = rlPhoto;
    this.tvChatSync = tvChatSync;
    this.tvTextCount = tvTextCount;
  }

  @NonNull
  public static ChatSyncBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // inflateInternal builds the binding class registered for activity_room_info_setting and casts
    // it unchecked to ChatSyncBinding.
    return ViewDataBinding.<ChatSyncBinding>inflateInternal(inflater, R.layout.activity_room_info_setting, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ChatSyncBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so LayoutInflater ignores the root's XML layout params.
    return ViewDataBinding.<ChatSyncBinding>inflateInternal(inflater, R.layout.activity_room_info_setting, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static ChatSyncBinding bind(@NonNull View view) {
    // Wraps a view tree that is already inflated instead of inflating a new one.
    return (ChatSyncBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_room_info_setting);
  }
}
