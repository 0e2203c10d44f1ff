/*
 * Abstract holder for the views of layout_chat_office_call_send: left, center and right containers
 * and four text views, stored as public final fields by the protected constructor. A concrete
 * subclass supplies the views. Each shorter inflate form calls the four-argument one with the
 * default binding component, and only that form calls inflateInternal.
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

/**
 * Holds the views of layout_chat_office_call_send.
 */
public abstract class CallSendBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rightLayout;

  @NonNull
  public final LinearLayout centerLayout;

  @NonNull
  public final AppCompatTextView contentText;

  @NonNull
  public final AppCompatTextView dateText;

  @NonNull
  public final LinearLayout leftLayout;

  @NonNull
  public final AppCompatTextView countText;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * _localFieldCount sizes ViewDataBinding's observable-field slots. Each view is assigned once,
   * so the fields never change after construction.
   */
  protected CallSendBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rightLayout,
      LinearLayout centerLayout,
      AppCompatTextView contentText,
      AppCompatTextView dateText,
      LinearLayout leftLayout,
      AppCompatTextView countText,
      AppCompatTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rightLayout = rightLayout;
    this.centerLayout = centerLayout;
    this.contentText = contentText;
    this.dateText = dateText;
    this.leftLayout = leftLayout;
    this.countText = countText;
    this.titleText = titleText;
  }

  /**
   * Inflates without a parent.
   */
  @NonNull
  public static CallSendBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes null and false, so the tree is neither attached nor given a parent's layout
    // parameters.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static CallSendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the new tree to root; false uses root only for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static CallSendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // component is passed on as given. inflateInternal builds the tree from
    // layout_chat_office_call_send and returns the binding created for it.
    return ViewDataBinding.<CallSendBinding>inflateInternal(inflater, R.layout.layout_chat_office_call_send, root, attachToRoot, component);
  }
}
