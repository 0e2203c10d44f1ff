/*
 * Declares the views of the loading-sync layout, a container with an image and a text, and
 * provides inflate methods that build the binding for layout_loading_sync. The three-argument
 * inflate adds the default component and delegates to the deprecated four-argument form, which
 * calls inflateInternal. A subclass supplies the three views through the protected constructor.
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
 * Holds the views of layout_loading_sync.
 */
public abstract class LoadingSyncBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final AppCompatImageView progressImage;

  @NonNull
  public final AppCompatTextView progressText;

  protected LoadingSyncBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout progressContainer,
      AppCompatImageView progressImage,
      AppCompatTextView progressText) {
    // The views arrive already cast by the subclass. The public final fields let callers read and
    // update them directly for the binding's life.
    super(_bindingComponent, _root, _localFieldCount);
    this.progressContainer = progressContainer;
    this.progressImage = progressImage;
    this.progressText = progressText;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static LoadingSyncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static LoadingSyncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal returns a generic binding cast to this type, so the layout id must map to a
    // subclass of this class.
    return ViewDataBinding.<LoadingSyncBinding>inflateInternal(inflater, R.layout.layout_loading_sync, root, attachToRoot, component);
  }
}
