/*
 * Holds nineteen public final view references for the member profile layout: four image views,
 * seven LinearLayout rows and eight text views. It also offers the inflate and bind entry points
 * that create them from activity_member_profile. A subclass supplies every view through the
 * protected constructor, and callers reach the views through the fields after inflate or bind
 * returns.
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

/**
 * Member profile card: photo with state badge, name, position, group, status, ids and phone
 * numbers, and the own-profile and other-member menus.
 */
public abstract class MemberProfileBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivAddressSave;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivProfile;

  @NonNull
  public final AppCompatImageView ivState;

  @NonNull
  public final LinearLayout llChat;

  @NonNull
  public final LinearLayout llMessage;

  @NonNull
  public final LinearLayout llModify;

  @NonNull
  public final LinearLayout llMyMenu;

  @NonNull
  public final LinearLayout llNote;

  @NonNull
  public final LinearLayout llOtherMenu;

  @NonNull
  public final LinearLayout llTel;

  @NonNull
  public final AppCompatTextView tvGroup;

  @NonNull
  public final AppCompatTextView tvID;

  @NonNull
  public final AppCompatTextView tvName;

  @NonNull
  public final AppCompatTextView tvPhone;

  @NonNull
  public final AppCompatTextView tvPosition;

  @NonNull
  public final AppCompatTextView tvStateMessage;

  @NonNull
  public final AppCompatTextView tvStatus;

  @NonNull
  public final AppCompatTextView tvTel;

  /**
   * Parameters are in alphabetical field order, and a subclass must pass each view in exactly that
   * order. Two neighbours of the same type, such as tvPhone and tvPosition, would swap silently
   * without any cast error.
   */
  protected MemberProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView ivAddressSave,
      AppCompatImageView ivClose,
      AppCompatImageView ivProfile,
      AppCompatImageView ivState,
      LinearLayout llChat,
      LinearLayout llMessage,
      LinearLayout llModify,
      LinearLayout llMyMenu,
      LinearLayout llNote,
      LinearLayout llOtherMenu,
      LinearLayout llTel,
      AppCompatTextView tvGroup,
      AppCompatTextView tvID,
      AppCompatTextView tvName,
      AppCompatTextView tvPhone,
      AppCompatTextView tvPosition,
      AppCompatTextView tvStateMessage,
      AppCompatTextView tvStatus,
      AppCompatTextView tvTel) {
    // The local field count goes to ViewDataBinding, which sizes its tracking of observable fields
    // from it.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAddressSave = ivAddressSave;
    this.ivClose = ivClose;
    this.ivProfile = ivProfile;
    this.ivState = ivState;
    this.llChat = llChat;
    this.llMessage = llMessage;
    this.llModify = llModify;
    this.llMyMenu = llMyMenu;
    this.llNote = llNote;
    this.llOtherMenu = llOtherMenu;
    this.llTel = llTel;
    this.tvGroup = tvGroup;
    this.tvID = tvID;
    this.tvName = tvName;
    this.tvPhone = tvPhone;
    this.tvPosition = tvPosition;
    this.tvStateMessage = tvStateMessage;
    this.tvStatus = tvStatus;
    this.tvTel = tvTel;
  }

  @NonNull
  public static MemberProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Inflates into the given parent. With attachToRoot true the root is added to that parent, as
    // with LayoutInflater.
    return ViewDataBinding.<MemberProfileBinding>inflateInternal(inflater, R.layout.activity_member_profile, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MemberProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form, but with no parent and no attaching.
    return ViewDataBinding.<MemberProfileBinding>inflateInternal(inflater, R.layout.activity_member_profile, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static MemberProfileBinding bind(@NonNull View view) {
    // Binds a view already inflated from activity_member_profile. The result is cast, so the
    // binding made for the view must be of this type.
    return (MemberProfileBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_member_profile);
  }
}
