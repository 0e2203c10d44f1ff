/*
 * Holds the views of the member profile image screen. They are created from
 * R.layout.activity_member_profile_image through static inflate and bind factories that all use
 * the default binding component.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Full-screen profile photo (photoView) with a close button (imageView) over a dark background
 * (rootLayout).
 */
public abstract class ImageViewerBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final AppCompatImageView photoView;

  /**
   * The binding sets no listeners, so any click handling for this control is attached by the
   * caller.
   */
  @NonNull
  public final AppCompatImageView imageView;

  protected ImageViewerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout rootLayout,
      AppCompatImageView photoView,
      AppCompatImageView imageView) {
    // _localFieldCount counts the observable fields a concrete subclass tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.photoView = photoView;
    this.imageView = imageView;
  }

  @NonNull
  public static ImageViewerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // When attachToRoot is false, root only supplies layout parameters.
    return ViewDataBinding.<ImageViewerBinding>inflateInternal(inflater, R.layout.activity_member_profile_image, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ImageViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the returned root is unattached.
    return ViewDataBinding.<ImageViewerBinding>inflateInternal(inflater, R.layout.activity_member_profile_image, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static ImageViewerBinding bind(@NonNull View view) {
    // Returns the binding for a view that was inflated from activity_member_profile_image.
    return (ImageViewerBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_member_profile_image);
  }
}
