/*
 * Abstract view holder for layout_chat_none_send. It keeps the right and left layouts, the
 * read-count and date texts and the content layout as final public fields. All three inflate
 * methods end in the same inflateInternal call: the one-argument form passes a null parent with
 * attachToRoot false, and the three-argument form adds the default binding component.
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
 * Holds the views of layout_chat_none_send.
 */
public abstract class TextChatItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rightLayout;

  @NonNull
  public final LinearLayout leftLayout;

  @NonNull
  public final AppCompatTextView readCountText;

  @NonNull
  public final AppCompatTextView dateText;

  @NonNull
  public final LinearLayout contentLayout;

  protected TextChatItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rightLayout,
      LinearLayout leftLayout,
      AppCompatTextView readCountText,
      AppCompatTextView dateText,
      LinearLayout contentLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rightLayout = rightLayout;
    this.leftLayout = leftLayout;
    this.readCountText = readCountText;
    this.dateText = dateText;
    this.contentLayout = contentLayout;
  }

  /**
   * Inflates without a parent.
   */
  @NonNull
  public static TextChatItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container, and the caller
    // must add it to a view tree itself.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static TextChatItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static TextChatItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The result's concrete type comes from the data-binding mapper for
    // R.layout.layout_chat_none_send, and the cast needs that type to extend this class.
    return ViewDataBinding.<TextChatItemBinding>inflateInternal(inflater, R.layout.layout_chat_none_send, root, attachToRoot, component);
  }
}
