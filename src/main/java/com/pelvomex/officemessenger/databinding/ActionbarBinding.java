/*
 * Abstract binding whose fields expose a member-selection bar's views. Inflation and binding go
 * through the data binding runtime with the default component, whose mapper gives the concrete
 * subclass.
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
 * Member selection action bar: back, title, menu and OK.
 */
public abstract class ActionbarBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final AppCompatTextView titleView;

  @NonNull
  public final AppCompatImageView menuButton;

  @NonNull
  public final AppCompatTextView okButton;

  /**
   * The subclass passes the views it has found; they are stored once and never reassigned.
   */
  protected ActionbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView backButton,
      AppCompatTextView titleView,
      AppCompatImageView menuButton,
      AppCompatTextView okButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.titleView = titleView;
    this.menuButton = menuButton;
    this.okButton = okButton;
  }

  @NonNull
  public static ActionbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The layout is actionbar_select_member, not one named after this class, so look for that file
    // when editing these views.
    return ViewDataBinding.<ActionbarBinding>inflateInternal(inflater, R.layout.actionbar_select_member, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActionbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as above, with no parent and nothing attached.
    return ViewDataBinding.<ActionbarBinding>inflateInternal(inflater, R.layout.actionbar_select_member, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view must be the root of an actionbar_select_member layout for the cast to hold.
   */
  public static ActionbarBinding bind(@NonNull View view) {
    return (ActionbarBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.actionbar_select_member);
  }
}
