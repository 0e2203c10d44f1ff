/*
 * Gives typed access to the item container, icon, name, size and date text views and the selection
 * checkbox of layout_file_explorer, stored as public final fields that a generated subclass sets
 * once through the protected constructor. Callers get an instance from the three-argument inflate,
 * which adds the default binding component and delegates to the four-argument form.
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
 * Holds the views of layout_file_explorer.
 */
public abstract class FileItemBinding3 extends ViewDataBinding {
  @NonNull
  public final LinearLayout layoutItem;

  @NonNull
  public final AppCompatImageView ivIcon;

  @NonNull
  public final AppCompatTextView tvName;

  @NonNull
  public final AppCompatTextView tvSize;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final AppCompatCheckBox cbSelect;

  /**
   * The checkbox comes last here, unlike FileItemBinding4 where it follows the container, so the
   * two constructors cannot share argument lists.
   */
  protected FileItemBinding3(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout layoutItem,
      AppCompatImageView ivIcon,
      AppCompatTextView tvName,
      AppCompatTextView tvSize,
      AppCompatTextView tvDate,
      AppCompatCheckBox cbSelect) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutItem = layoutItem;
    this.ivIcon = ivIcon;
    this.tvName = tvName;
    this.tvSize = tvSize;
    this.tvDate = tvDate;
    this.cbSelect = cbSelect;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static FileItemBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is read on every call rather than stored.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static FileItemBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal returns the binding the library creates for layout_file_explorer.
    return ViewDataBinding.<FileItemBinding3>inflateInternal(inflater, R.layout.layout_file_explorer, root, attachToRoot, component);
  }
}
