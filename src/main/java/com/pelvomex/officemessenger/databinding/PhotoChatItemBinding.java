/*
 * Typed holder for a chat item: a SquircleView photo, name, read-count and date text, and three
 * LinearLayouts named left, right and empty, all set once by the constructor. The inflate
 * overloads all end in the four-argument form, the only one that calls inflateInternal for
 * layout_chat_none_recv. Callers that pass no component get DataBindingUtil's default, read anew
 * on each call.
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
import com.pelvomex.officemessenger.projectlib.ui.SquircleView;

/**
 * Holds the views of layout_chat_none_recv.
 */
public abstract class PhotoChatItemBinding extends ViewDataBinding {
  @NonNull
  public final SquircleView photoImage;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final LinearLayout leftLayout;

  @NonNull
  public final AppCompatTextView readCountText;

  @NonNull
  public final AppCompatTextView dateText;

  @NonNull
  public final LinearLayout rightLayout;

  /**
   * Parameter order matches field declaration order, photoImage first and rightLayout last; a
   * subclass must pass its views in exactly this sequence.
   */
  protected PhotoChatItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SquircleView photoImage,
      AppCompatTextView nameText,
      LinearLayout emptyLayout,
      LinearLayout leftLayout,
      AppCompatTextView readCountText,
      AppCompatTextView dateText,
      LinearLayout rightLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.photoImage = photoImage;
    this.nameText = nameText;
    this.emptyLayout = emptyLayout;
    this.leftLayout = leftLayout;
    this.readCountText = readCountText;
    this.dateText = dateText;
    this.rightLayout = rightLayout;
  }

  /**
   * Inflates without a parent.
   */
  @NonNull
  public static PhotoChatItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes null and false, the same as inflate(inflater, null, false), but goes straight to the
    // four-argument form.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static PhotoChatItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the inflated item to root only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static PhotoChatItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Only this overload reaches inflateInternal, so the layout id and the component passed here
    // decide every inflation of this type.
    return ViewDataBinding.<PhotoChatItemBinding>inflateInternal(inflater, R.layout.layout_chat_none_recv, root, attachToRoot, component);
  }
}
