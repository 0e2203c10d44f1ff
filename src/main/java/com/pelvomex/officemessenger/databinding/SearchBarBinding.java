/*
 * Abstract view holder for layout_searchview. It stores the search field, the clear icon, the
 * filter button with its icon and arrow, and the type label as final public fields. Both inflate
 * methods end in one inflateInternal call for that layout, the three-argument form adding the
 * default binding component.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Holds the views of layout_searchview.
 */
public abstract class SearchBarBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatEditText etSearch;

  @NonNull
  public final AppCompatImageView ivClear;

  @NonNull
  public final LinearLayout btnFilter;

  @NonNull
  public final AppCompatImageView ivFilter;

  @NonNull
  public final AppCompatImageView ivArrow;

  @NonNull
  public final TextView typeLabel;

  protected SearchBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatEditText etSearch,
      AppCompatImageView ivClear,
      LinearLayout btnFilter,
      AppCompatImageView ivFilter,
      AppCompatImageView ivArrow,
      TextView typeLabel) {
    // Base construction comes first; _localFieldCount is the number of observable fields the
    // concrete subclass tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.etSearch = etSearch;
    this.ivClear = ivClear;
    this.btnFilter = btnFilter;
    this.ivFilter = ivFilter;
    this.ivArrow = ivArrow;
    this.typeLabel = typeLabel;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static SearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static SearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast to SearchBarBinding relies on the data-binding mapper creating a subclass for
    // R.layout.layout_searchview; with attachToRoot true the inflated bar is added to root.
    return ViewDataBinding.<SearchBarBinding>inflateInternal(inflater, R.layout.layout_searchview, root, attachToRoot, component);
  }
}
