/*
 * Declares the three views of the chat image pager page as final public fields: a zoomable photo
 * view, a progress image and a failure text. It also offers the inflate methods that build a
 * binding of this type. Both inflate overloads end in inflateInternal, which inflates
 * R.layout.layout_chat_image_pager and returns a binding of this type for that layout.
 * LayoutChatImagePagerBinding is the subclass that fills these fields from its slots 1 to 3.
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
import com.pelvomex.officemessenger.ui.main.gallery.TouchImageView;

/**
 * Holds the views of layout_chat_image_pager.
 */
public abstract class ItemChatImageBinding extends ViewDataBinding {
  @NonNull
  public final TouchImageView photoView;

  @NonNull
  public final AppCompatImageView progressView;

  @NonNull
  public final AppCompatTextView failedView;

  protected ItemChatImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TouchImageView photoView,
      AppCompatImageView progressView,
      AppCompatTextView failedView) {
    // The local field count is passed through unchanged; LayoutChatImagePagerBinding passes 0,
    // because no observable fields are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.photoView = photoView;
    this.progressView = progressView;
    this.failedView = failedView;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static ItemChatImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static ItemChatImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemChatImageBinding>inflateInternal(inflater, R.layout.layout_chat_image_pager, root, attachToRoot, component);
  }
}
