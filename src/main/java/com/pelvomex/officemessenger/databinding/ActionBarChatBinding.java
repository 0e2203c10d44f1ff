/*
 * Abstract binding for actionbar_chat. Its fields expose the layout's views, and the static
 * inflate and bind methods go through the data binding runtime with the default component, whose
 * mapper supplies the concrete subclass for that layout.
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

/**
 * Chat screen action bar: back, title, call, search and more buttons. SecretRoomToolbarBinding
 * binds actionbar_chat to it.
 */
public abstract class ActionBarChatBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivMore;

  @NonNull
  public final AppCompatImageView ivSearch;

  @NonNull
  public final AppCompatImageView ivCall;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Called by that subclass with views it has already found; _localFieldCount tells the base class
   * how many observed fields to track.
   */
  protected ActionBarChatBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView ivBack,
      AppCompatImageView ivMore,
      AppCompatImageView ivSearch,
      AppCompatImageView ivCall,
      AppCompatTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.ivMore = ivMore;
    this.ivSearch = ivSearch;
    this.ivCall = ivCall;
    this.tvTitle = tvTitle;
  }

  /**
   * With attachToRoot false, root only lends layout parameters, and the new view is not added to
   * it.
   */
  @NonNull
  public static ActionBarChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<ActionBarChatBinding>inflateInternal(inflater, R.layout.actionbar_chat, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActionBarChatBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<ActionBarChatBinding>inflateInternal(inflater, R.layout.actionbar_chat, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view must be the root of an actionbar_chat layout for the cast to hold.
   */
  public static ActionBarChatBinding bind(@NonNull View view) {
    return (ActionBarChatBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.actionbar_chat);
  }
}
