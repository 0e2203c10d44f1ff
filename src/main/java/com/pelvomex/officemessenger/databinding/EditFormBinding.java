/*
 * Holds the toolbar, the content, recipient and title edit texts and the save button of
 * activity_password_change as public final fields set once by a generated subclass. Three entry
 * points reach it, all with the default binding component and the same layout id: inflate with a
 * parent, inflate without one, and bind for a view tree already inflated elsewhere.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Password change screen: toolbar, current, new and confirmation password fields and the save
 * button.
 */
public abstract class EditFormBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatEditText contentEdit;

  @NonNull
  public final AppCompatEditText recipientEdit;

  @NonNull
  public final AppCompatButton saveButton;

  @NonNull
  public final AppCompatEditText titleEdit;

  @NonNull
  public final Toolbar toolbar;

  protected EditFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatEditText contentEdit,
      AppCompatEditText recipientEdit,
      AppCompatButton saveButton,
      AppCompatEditText titleEdit,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentEdit = contentEdit;
    this.recipientEdit = recipientEdit;
    this.saveButton = saveButton;
    this.titleEdit = titleEdit;
    this.toolbar = toolbar;
  }

  @NonNull
  public static EditFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<EditFormBinding>inflateInternal(inflater, R.layout.activity_password_change, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static EditFormBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the view comes back unattached and the XML root's layout_ attributes
    // have no parent to build params from.
    return ViewDataBinding.<EditFormBinding>inflateInternal(inflater, R.layout.activity_password_change, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static EditFormBinding bind(@NonNull View view) {
    // Finds or creates the binding for an existing view by layout id; the cast assumes the view's
    // tree was inflated from activity_password_change.
    return (EditFormBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_password_change);
  }
}
