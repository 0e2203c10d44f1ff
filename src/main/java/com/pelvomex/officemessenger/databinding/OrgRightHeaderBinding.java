/*
 * Typed holder for an organization header item: a LinearLayout container with an image and a title
 * text, all final and set once by the constructor. inflate and bind create or attach a binding for
 * item_org_right_header with DataBindingUtil's default component and cast it to this type.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Organization list header: icon and title in a clickable container.
 */
public abstract class OrgRightHeaderBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final AppCompatImageView headerImage;

  @NonNull
  public final AppCompatTextView headerTitle;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields the subclass tracks; the
   * three views go straight into final fields.
   */
  protected OrgRightHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout headerContainer,
      AppCompatImageView headerImage,
      AppCompatTextView headerTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerContainer = headerContainer;
    this.headerImage = headerImage;
    this.headerTitle = headerTitle;
  }

  @NonNull
  public static OrgRightHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Adds the inflated header to root only when attachToRoot is true; with false, root only
    // supplies layout params.
    return ViewDataBinding.<OrgRightHeaderBinding>inflateInternal(inflater, R.layout.item_org_right_header, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static OrgRightHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so nothing from a parent shapes the inflated root.
    return ViewDataBinding.<OrgRightHeaderBinding>inflateInternal(inflater, R.layout.item_org_right_header, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static OrgRightHeaderBinding bind(@NonNull View view) {
    // Binds a view already inflated from item_org_right_header; the cast throws ClassCastException
    // if the binding found is of another type.
    return (OrgRightHeaderBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_org_right_header);
  }
}
