/*
 * Holds the views of one file box menu row: a squircle profile image, a LinearLayout named root,
 * two label texts, a room name, a status text and a divider. The static inflate and bind factories
 * resolve R.layout.item_file_box_menu with the default binding component. A concrete subclass
 * fills the final fields from the mapped views.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ui.SquircleView;

/**
 * File box recipient row: photo, the two label parts, room name, status and the divider under the
 * row.
 */
public abstract class GroupMemberBinding extends ViewDataBinding {
  @NonNull
  public final SquircleView ivProfile;

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final View vDivider;

  @NonNull
  public final AppCompatTextView tvLabelFirst;

  @NonNull
  public final AppCompatTextView tvLabelSecond;

  @NonNull
  public final AppCompatTextView tvRoomName;

  @NonNull
  public final AppCompatTextView tvStatus;

  protected GroupMemberBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SquircleView ivProfile,
      LinearLayout root,
      View vDivider,
      AppCompatTextView tvLabelFirst,
      AppCompatTextView tvLabelSecond,
      AppCompatTextView tvRoomName,
      AppCompatTextView tvStatus) {
    // _localFieldCount is how many observable fields the concrete subclass tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivProfile = ivProfile;
    this.root = root;
    this.vDivider = vDivider;
    this.tvLabelFirst = tvLabelFirst;
    this.tvLabelSecond = tvLabelSecond;
    this.tvRoomName = tvRoomName;
    this.tvStatus = tvStatus;
  }

  @NonNull
  public static GroupMemberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Inflates into root only when attachToRoot is true; otherwise root just supplies layout
    // parameters.
    return ViewDataBinding.<GroupMemberBinding>inflateInternal(inflater, R.layout.item_file_box_menu, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * No parent is given, so the row has no layout parameters until it is added to one.
   */
  @NonNull
  public static GroupMemberBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<GroupMemberBinding>inflateInternal(inflater, R.layout.item_file_box_menu, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static GroupMemberBinding bind(@NonNull View view) {
    // For a view already inflated from item_file_box_menu; returns its binding instead of
    // inflating again.
    return (GroupMemberBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_file_box_menu);
  }
}
