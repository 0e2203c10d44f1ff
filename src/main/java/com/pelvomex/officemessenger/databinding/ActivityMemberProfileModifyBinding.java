/*
 * Exposes the eight views of the activity_member_profile_modify layout as public final fields for
 * the activity that fills them: the photo frame and image, plus a row layout and a text view for
 * each of the status message, mobile phone and office phone. The class is abstract. A concrete
 * subclass such as ActivityMemberProfileModifyBinding2 finds the views and hands them to the
 * protected constructor. The static inflate and bind methods create or attach an instance through
 * the data binding library's default component.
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
 * Own profile edit screen: photo, status message, mobile and office phone rows.
 */
public abstract class ActivityMemberProfileModifyBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout phoneLayout;

  @NonNull
  public final AppCompatTextView phoneText;

  @NonNull
  public final AppCompatImageView photoImage;

  @NonNull
  public final FrameLayout photoLayout;

  @NonNull
  public final LinearLayout stateMessageLayout;

  @NonNull
  public final AppCompatTextView stateMessageText;

  @NonNull
  public final LinearLayout telLayout;

  @NonNull
  public final AppCompatTextView telText;

  /**
   * Each view is stored exactly as passed, so subclasses must supply them in this parameter order.
   * Several neighbours share a type, so a swap would compile but wire the wrong row. The three
   * leading arguments go unchanged to ViewDataBinding.
   */
  protected ActivityMemberProfileModifyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout phoneLayout,
      AppCompatTextView phoneText,
      AppCompatImageView photoImage,
      FrameLayout photoLayout,
      LinearLayout stateMessageLayout,
      AppCompatTextView stateMessageText,
      LinearLayout telLayout,
      AppCompatTextView telText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.phoneLayout = phoneLayout;
    this.phoneText = phoneText;
    this.photoImage = photoImage;
    this.photoLayout = photoLayout;
    this.stateMessageLayout = stateMessageLayout;
    this.stateMessageText = stateMessageText;
    this.telLayout = telLayout;
    this.telText = telText;
  }

  /**
   * Inflates into root's context. With attachToRoot true the new view is added to root; otherwise
   * root only supplies layout parameters, and the caller adds the view itself.
   */
  @NonNull
  public static ActivityMemberProfileModifyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<ActivityMemberProfileModifyBinding>inflateInternal(inflater, R.layout.activity_member_profile_modify, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and no attachment, so the caller must place the returned root view in
   * a hierarchy.
   */
  @NonNull
  public static ActivityMemberProfileModifyBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<ActivityMemberProfileModifyBinding>inflateInternal(inflater, R.layout.activity_member_profile_modify, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Attaches to a view already inflated from activity_member_profile_modify. The cast relies on
   * the view coming from that layout.
   */
  public static ActivityMemberProfileModifyBinding bind(@NonNull View view) {
    return (ActivityMemberProfileModifyBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_member_profile_modify);
  }
}
