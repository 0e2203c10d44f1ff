/*
 * Holds typed references to the views of the chat-menu member row and inflates that row layout
 * through the data-binding library. inflate supplies the default binding component and hands off
 * to inflateWithComponent, which asks ViewDataBinding to inflate the layout and build the concrete
 * binding for it. A subclass such as MemberItemBinding resolves the views and passes them to the
 * protected constructor.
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ui.SquircleView;

public abstract class ChatMenuMemberBinding extends ViewDataBinding {
  @NonNull
  public final SquircleView profileImage;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatTextView rankText;

  @NonNull
  public final AppCompatTextView roleText;

  /**
   * Subclasses pass views in this parameter order. The super call records the binding component,
   * the root and the number of observed local fields with ViewDataBinding.
   */
  protected ChatMenuMemberBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SquircleView profileImage, SquircleView profileLogoutImage, AppCompatImageView stateImage,
      LinearLayout rootLayout, AppCompatTextView nameText, AppCompatTextView rankText,
      AppCompatTextView roleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.profileImage = profileImage;
    this.rootLayout = rootLayout;
    this.nameText = nameText;
    this.rankText = rankText;
    this.roleText = roleText;
  }

  @NonNull
  public static ChatMenuMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the component set on DataBindingUtil, so callers need not supply one.
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ChatMenuMemberBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The returned type depends on the layout's binding class extending this one.
    return ViewDataBinding.<ChatMenuMemberBinding>inflateInternal(inflater, R.layout.layout_chat_menu_member, root, attachToRoot, component);
  }
}
