/*
 * Abstract holder for the activity_version views (button, icon and title) as public final fields.
 * A concrete subclass finds the views and calls the protected constructor. inflate creates the
 * tree from activity_version and bind wraps one that exists, both with the default binding
 * component.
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
 * Version screen: app icon, version text and the update button.
 */
public abstract class ActivityVersionBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton button;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView title;

  /**
   * _localFieldCount sizes the observable-field slots in ViewDataBinding. The three views are
   * stored once, so they stay fixed for the binding's life.
   */
  protected ActivityVersionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton button,
      AppCompatImageView icon,
      AppCompatTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.icon = icon;
    this.title = title;
  }

  /**
   * attachToRoot true adds the tree to root; false uses root only for layout parameters.
   */
  @NonNull
  public static ActivityVersionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<ActivityVersionBinding>inflateInternal(inflater, R.layout.activity_version, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * No parent and no attaching, so the root's width and height attributes are not resolved against
   * a parent.
   */
  @NonNull
  public static ActivityVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<ActivityVersionBinding>inflateInternal(inflater, R.layout.activity_version, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id selects which concrete class the binder creates; the cast holds because that
   * class extends this one.
   */
  public static ActivityVersionBinding bind(@NonNull View view) {
    return (ActivityVersionBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_version);
  }
}
