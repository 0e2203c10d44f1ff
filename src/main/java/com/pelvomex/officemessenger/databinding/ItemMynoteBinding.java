/*
 * Holds the views of one row of layout_mynote: the row layout, a selection check box, subject,
 * content and date texts, and an attachment icon. The fields are final and set once by the
 * protected constructor, which a concrete binding calls with views found in the inflated layout.
 * Both inflate overloads lead to inflateInternal with R.layout.layout_mynote. The three-argument
 * form fills in DataBindingUtil's default component.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Holds the views of layout_mynote.
 */
public abstract class ItemMynoteBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout layoutItem;

  @NonNull
  public final AppCompatCheckBox cbSelect;

  @NonNull
  public final AppCompatTextView tvSubject;

  @NonNull
  public final AppCompatTextView tvContent;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final AppCompatImageView ivAttachment;

  protected ItemMynoteBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout layoutItem,
      AppCompatCheckBox cbSelect,
      AppCompatTextView tvSubject,
      AppCompatTextView tvContent,
      AppCompatTextView tvDate,
      AppCompatImageView ivAttachment) {
    // The superclass takes the root and the local field count first. The six views are then stored
    // in the same order as the parameters, and none can be reassigned afterwards.
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutItem = layoutItem;
    this.cbSelect = cbSelect;
    this.tvSubject = tvSubject;
    this.tvContent = tvContent;
    this.tvDate = tvDate;
    this.ivAttachment = ivAttachment;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static ItemMynoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static ItemMynoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemMynoteBinding>inflateInternal(inflater, R.layout.layout_mynote, root, attachToRoot, component);
  }
}
