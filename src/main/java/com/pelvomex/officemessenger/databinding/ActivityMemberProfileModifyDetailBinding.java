/*
 * Abstract binding for activity_member_profile_modify_detail that exposes the input field, its
 * clear button, the hint text and the character counter as public final fields. A concrete
 * subclass finds the views and passes them, together with the app bar and toolbar, to the
 * protected constructor. The static inflate and bind methods produce or attach an instance through
 * the default binding component.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Single-field profile edit screen: hint, input field with clear button and a character counter.
 */
public abstract class ActivityMemberProfileModifyDetailBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatEditText inputField;

  @NonNull
  public final AppCompatImageView clearButton;

  @NonNull
  public final AppCompatTextView hintView;

  @NonNull
  public final AppCompatTextView counterView;

  /**
   * Subclasses must supply the six views in exactly this order. The three leading arguments go
   * unchanged to ViewDataBinding, which sizes its observer table from _localFieldCount.
   */
  protected ActivityMemberProfileModifyDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar,
      AppCompatEditText inputField,
      AppCompatImageView clearButton,
      Toolbar toolbar,
      AppCompatTextView hintView,
      AppCompatTextView counterView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.inputField = inputField;
    this.clearButton = clearButton;
    this.hintView = hintView;
    this.counterView = counterView;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters, and the caller adds the
   * returned view itself.
   */
  @NonNull
  public static ActivityMemberProfileModifyDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<ActivityMemberProfileModifyDetailBinding>inflateInternal(inflater, R.layout.activity_member_profile_modify_detail, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates without a parent, so the caller must place the returned root view.
   */
  @NonNull
  public static ActivityMemberProfileModifyDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<ActivityMemberProfileModifyDetailBinding>inflateInternal(inflater, R.layout.activity_member_profile_modify_detail, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Attaches to a view already inflated from activity_member_profile_modify_detail and casts the
   * result to this type.
   */
  public static ActivityMemberProfileModifyDetailBinding bind(@NonNull View view) {
    return (ActivityMemberProfileModifyDetailBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_member_profile_modify_detail);
  }
}
