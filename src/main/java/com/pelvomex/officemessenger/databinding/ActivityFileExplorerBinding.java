/*
 * Abstract base that stores typed references to the file explorer layout's views. A subclass maps
 * the views and passes them to the protected constructor, which assigns each to the matching final
 * field. The static inflate and bind methods return whichever subclass the library registers for
 * activity_file_explorer, typed as this base.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.pelvomex.officemessenger.R;

/**
 * File explorer screen: sort-by-name and sort-by-date buttons with their arrows, and the file
 * list.
 */
public abstract class ActivityFileExplorerBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout btnSortName;

  @NonNull
  public final AppCompatImageView ivSortName;

  @NonNull
  public final LinearLayout btnSortDate;

  @NonNull
  public final AppCompatImageView ivSortDate;

  @NonNull
  public final RecyclerView recycleView;

  protected ActivityFileExplorerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout btnSortName,
      AppCompatImageView ivSortName,
      LinearLayout btnSortDate,
      AppCompatImageView ivSortDate,
      RecyclerView recycleView) {
    // _localFieldCount tells the base class how many observable fields the subclass tracks; it is
    // passed through unchanged.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSortName = btnSortName;
    this.ivSortName = ivSortName;
    this.btnSortDate = btnSortDate;
    this.ivSortDate = ivSortDate;
    this.recycleView = recycleView;
  }

  @NonNull
  public static ActivityFileExplorerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // inflateInternal inflates the layout and returns the binding created for it. attachToRoot
    // decides whether the result is added to root.
    return ViewDataBinding.<ActivityFileExplorerBinding>inflateInternal(inflater, R.layout.activity_file_explorer, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityFileExplorerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the XML root are not resolved against a container.
    return ViewDataBinding.<ActivityFileExplorerBinding>inflateInternal(inflater, R.layout.activity_file_explorer, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static ActivityFileExplorerBinding bind(@NonNull View view) {
    // The cast holds only when the view was inflated from activity_file_explorer.
    return (ActivityFileExplorerBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_file_explorer);
  }
}
