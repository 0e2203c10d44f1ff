/*
 * Declares the views of activity_login as final fields, which a subclass constructor fills;
 * toolbarLayout holds the binding object of an included layout. The inflate and bind methods all
 * pass R.layout.activity_login and DataBindingUtil's default component to the library. The library
 * creates the registered subclass, which is cast back to this type.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Login screen: company code, user name and password fields, the login button, the splash/progress
 * overlay and the included permission notice (toolbarLayout).
 */
public abstract class ComposeMessageBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnSend;

  @NonNull
  public final AppCompatEditText etMessage;

  @NonNull
  public final AppCompatEditText etSubject;

  @NonNull
  public final AppCompatEditText etSearch;

  /**
   * This is a ComposeToolbarBinding, which binds activity_login_permission, so its views are
   * reached through that binding's own fields.
   */
  @NonNull
  public final ComposeToolbarBinding toolbarLayout;

  @NonNull
  public final LinearLayout llContents;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * The subclass must supply the arguments in this order; each is stored unchanged in the field of
   * the same name.
   */
  protected ComposeMessageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnSend,
      AppCompatEditText etMessage,
      AppCompatEditText etSubject,
      AppCompatEditText etSearch,
      ComposeToolbarBinding toolbarLayout,
      LinearLayout llContents,
      ProgressBar progress,
      NestedScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSend = btnSend;
    this.etMessage = etMessage;
    this.etSubject = etSubject;
    this.etSearch = etSearch;
    this.toolbarLayout = toolbarLayout;
    this.llContents = llContents;
    this.progress = progress;
    this.scrollView = scrollView;
  }

  @NonNull
  public static ComposeMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true, the root is added to the given parent when the parent is not null.
    return ViewDataBinding.<ComposeMessageBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ComposeMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater ignores the root's layout params from the XML.
    return ViewDataBinding.<ComposeMessageBinding>inflateInternal(inflater, R.layout.activity_login, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static ComposeMessageBinding bind(@NonNull View view) {
    // Wraps an existing activity_login view tree rather than inflating a new one.
    return (ComposeMessageBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_login);
  }
}
