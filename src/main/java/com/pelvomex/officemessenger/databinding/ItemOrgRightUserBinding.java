/*
 * Declares the ten views of the organization user row as final public fields and offers three ways
 * to get a binding for R.layout.item_org_right_user. The two inflate methods build the tree
 * through inflateInternal, while bind wraps a view that is already inflated. All three use
 * DataBindingUtil's default component. ItemOrgRightUserBinding2 is the subclass that finds these
 * views and passes them to the constructor in its alphabetical parameter order.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Organization member row: check/avatar image, photo with logout and state badges, name, subtitle,
 * status and time.
 */
public abstract class ItemOrgRightUserBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView avatarView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final AppCompatImageView ivProfile;

  @NonNull
  public final AppCompatImageView ivProfileLogout;

  @NonNull
  public final AppCompatImageView ivState;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final FrameLayout rootFrame;

  @NonNull
  public final AppCompatTextView statusText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView timeText;

  protected ItemOrgRightUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView avatarView,
      LinearLayout contentLayout,
      AppCompatImageView ivProfile,
      AppCompatImageView ivProfileLogout,
      AppCompatImageView ivState,
      AppCompatTextView nameText,
      FrameLayout rootFrame,
      AppCompatTextView statusText,
      AppCompatTextView subtitleText,
      AppCompatTextView timeText) {
    // Parameters arrive in name order, not layout order. ItemOrgRightUserBinding2 maps its slot
    // numbers onto this order, so a new view must be added in both places.
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarView = avatarView;
    this.contentLayout = contentLayout;
    this.ivProfile = ivProfile;
    this.ivProfileLogout = ivProfileLogout;
    this.ivState = ivState;
    this.nameText = nameText;
    this.rootFrame = rootFrame;
    this.statusText = statusText;
    this.subtitleText = subtitleText;
    this.timeText = timeText;
  }

  @NonNull
  public static ItemOrgRightUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<ItemOrgRightUserBinding>inflateInternal(inflater, R.layout.item_org_right_user, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemOrgRightUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and attachToRoot false. The row comes back unattached, and no parent's
    // layout params are applied while inflating.
    return ViewDataBinding.<ItemOrgRightUserBinding>inflateInternal(inflater, R.layout.item_org_right_user, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static ItemOrgRightUserBinding bind(@NonNull View view) {
    // Looks up the binding for an existing view of this layout, and the cast expects the result to
    // be of this type.
    return (ItemOrgRightUserBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_org_right_user);
  }
}
