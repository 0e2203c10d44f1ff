/*
 * Abstract base that stores typed references to the PIN lock layout's views. A subclass finds the
 * views and passes them to the protected constructor in the order of its parameter list, and each
 * is stored in the matching final field. The static inflate and bind methods return the subclass
 * the library maps to activity_lock, typed as this base, so callers need only these fields.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * PIN lock screen: title, four PIN dots, message, the digit keys, delete and logout.
 */
public abstract class ActivityLockBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView tvLockTitle;

  @NonNull
  public final AppCompatImageView ivLockNum1;

  @NonNull
  public final AppCompatImageView ivLockNum2;

  @NonNull
  public final AppCompatImageView ivLockNum3;

  @NonNull
  public final AppCompatImageView ivLockNum4;

  @NonNull
  public final AppCompatTextView tvLockMessage;

  @NonNull
  public final AppCompatButton btnNum1;

  @NonNull
  public final AppCompatButton btnNum2;

  @NonNull
  public final AppCompatButton btnNum3;

  @NonNull
  public final AppCompatButton btnNum4;

  @NonNull
  public final AppCompatButton btnNum5;

  @NonNull
  public final AppCompatButton btnNum6;

  @NonNull
  public final AppCompatButton btnNum7;

  @NonNull
  public final AppCompatButton btnNum8;

  @NonNull
  public final AppCompatButton btnNum9;

  @NonNull
  public final AppCompatButton btnLogout;

  @NonNull
  public final AppCompatButton btnNum0;

  @NonNull
  public final AppCompatButton btnDelete;

  /**
   * The parameter order is not the digit order: btnLogout sits between btnNum9 and btnNum0, and
   * btnDelete comes last. Anyone passing views positionally must follow this list, not the keypad
   * sequence.
   */
  protected ActivityLockBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView tvLockTitle,
      AppCompatImageView ivLockNum1,
      AppCompatImageView ivLockNum2,
      AppCompatImageView ivLockNum3,
      AppCompatImageView ivLockNum4,
      AppCompatTextView tvLockMessage,
      AppCompatButton btnNum1,
      AppCompatButton btnNum2,
      AppCompatButton btnNum3,
      AppCompatButton btnNum4,
      AppCompatButton btnNum5,
      AppCompatButton btnNum6,
      AppCompatButton btnNum7,
      AppCompatButton btnNum8,
      AppCompatButton btnNum9,
      AppCompatButton btnLogout,
      AppCompatButton btnNum0,
      AppCompatButton btnDelete) {
    // The base class receives the local field count unchanged; a subclass that tracks no
    // observable fields passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.tvLockTitle = tvLockTitle;
    this.ivLockNum1 = ivLockNum1;
    this.ivLockNum2 = ivLockNum2;
    this.ivLockNum3 = ivLockNum3;
    this.ivLockNum4 = ivLockNum4;
    this.tvLockMessage = tvLockMessage;
    this.btnNum1 = btnNum1;
    this.btnNum2 = btnNum2;
    this.btnNum3 = btnNum3;
    this.btnNum4 = btnNum4;
    this.btnNum5 = btnNum5;
    this.btnNum6 = btnNum6;
    this.btnNum7 = btnNum7;
    this.btnNum8 = btnNum8;
    this.btnNum9 = btnNum9;
    this.btnLogout = btnLogout;
    this.btnNum0 = btnNum0;
    this.btnDelete = btnDelete;
  }

  @NonNull
  public static ActivityLockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // inflateInternal inflates activity_lock and returns the binding registered for it. With
    // attachToRoot true the view is added to root.
    return ViewDataBinding.<ActivityLockBinding>inflateInternal(inflater, R.layout.activity_lock, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityLockBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes from the XML are not applied.
    return ViewDataBinding.<ActivityLockBinding>inflateInternal(inflater, R.layout.activity_lock, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static ActivityLockBinding bind(@NonNull View view) {
    // The cast assumes the view is the root of an inflated activity_lock layout.
    return (ActivityLockBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_lock);
  }
}
