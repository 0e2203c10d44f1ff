/*
 * Holds the count and title texts of the file box menu header row. They are created from
 * R.layout.item_file_box_header_menu through static inflate and bind factories that each use the
 * default binding component.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * File box recipient list header: title and count.
 */
public abstract class HeaderItemBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView tvCount;

  @NonNull
  public final AppCompatTextView tvTitle;

  protected HeaderItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView tvCount,
      AppCompatTextView tvTitle) {
    // _localFieldCount tells the base class how many observable fields the subclass tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.tvCount = tvCount;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static HeaderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false, root serves only as a source of layout parameters.
    return ViewDataBinding.<HeaderItemBinding>inflateInternal(inflater, R.layout.item_file_box_header_menu, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation: the header view is returned unattached.
    return ViewDataBinding.<HeaderItemBinding>inflateInternal(inflater, R.layout.item_file_box_header_menu, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static HeaderItemBinding bind(@NonNull View view) {
    // Returns the binding for a view already inflated from the header layout.
    return (HeaderItemBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_file_box_header_menu);
  }
}
