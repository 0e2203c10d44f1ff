/*
 * Gives typed access to the container, checkbox, icon and the name and size text views of
 * layout_filelist. FileItemBinding passes its mapped slots 0 to 4 into the protected constructor
 * in parameter order, and callers get an instance through the three-argument inflate, which
 * supplies the default binding component.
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
 * Holds the views of layout_filelist.
 */
public abstract class FileItemBinding4 extends ViewDataBinding {
  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatTextView sizeText;

  /**
   * itemLayout is the layout's root, taken from slot 0 by FileItemBinding; keeping this parameter
   * order in step with that call keeps each view on its own field.
   */
  protected FileItemBinding4(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout itemLayout,
      AppCompatCheckBox checkBox,
      AppCompatImageView icon,
      AppCompatTextView nameText,
      AppCompatTextView sizeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemLayout = itemLayout;
    this.checkBox = checkBox;
    this.icon = icon;
    this.nameText = nameText;
    this.sizeText = sizeText;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static FileItemBinding4 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Reads the default component at call time.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static FileItemBinding4 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the new tree is also added to root.
    return ViewDataBinding.<FileItemBinding4>inflateInternal(inflater, R.layout.layout_filelist, root, attachToRoot, component);
  }
}
