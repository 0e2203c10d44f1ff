/*
 * Declares the member search screen's views and the ways to create them from fragment_search_view.
 * Both inflate overloads call inflateInternal with the default component; the one-argument form
 * inflates without a parent and without attaching. bind instead wraps a view that was already
 * inflated. The searchView field holds the binding of the included search bar, so its views are
 * reached through that binding.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.pelvomex.officemessenger.R;

/**
 * Member search tab: the included search bar (searchView), the result list and its top and bottom
 * dividers.
 */
public abstract class MemberListBinding extends ViewDataBinding {
  @NonNull
  public final View bottomDivider;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SearchBarBinding searchView;

  @NonNull
  public final View topDivider;

  protected MemberListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bottomDivider,
      RecyclerView recyclerView,
      SearchBarBinding searchView,
      View topDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomDivider = bottomDivider;
    this.recyclerView = recyclerView;
    // Unlike the other fields, this one holds a child binding, not a view.
    this.searchView = searchView;
    this.topDivider = topDivider;
  }

  @NonNull
  public static MemberListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<MemberListBinding>inflateInternal(inflater, R.layout.fragment_search_view, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MemberListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout parameters are not resolved against a container, and
    // the caller must attach the view itself.
    return ViewDataBinding.<MemberListBinding>inflateInternal(inflater, R.layout.fragment_search_view, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static MemberListBinding bind(@NonNull View view) {
    // The result is cast, so the binding made for this view must be a MemberListBinding.
    return (MemberListBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_search_view);
  }
}
