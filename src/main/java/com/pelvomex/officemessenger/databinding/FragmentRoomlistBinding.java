/*
 * Exposes the room list screen's views, a RecyclerView and the included search bar's binding. They
 * are created from R.layout.fragment_roomlist through the static inflate and bind factories, each
 * using the default binding component.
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
 * Share target room list: the included search bar (searchLayout) and the room list.
 */
public abstract class FragmentRoomlistBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * A nested binding rather than a view; its root is the search bar layout.
   */
  @NonNull
  public final SearchBarBinding searchLayout;

  protected FragmentRoomlistBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView,
      SearchBarBinding searchLayout) {
    // _localFieldCount counts the observable fields a concrete subclass tracks for change
    // callbacks.
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.searchLayout = searchLayout;
  }

  @NonNull
  public static FragmentRoomlistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<FragmentRoomlistBinding>inflateInternal(inflater, R.layout.fragment_roomlist, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, so the root carries no parent layout parameters until it is added
   * somewhere.
   */
  @NonNull
  public static FragmentRoomlistBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<FragmentRoomlistBinding>inflateInternal(inflater, R.layout.fragment_roomlist, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Looks up or creates the binding for a view already inflated from fragment_roomlist.
   */
  public static FragmentRoomlistBinding bind(@NonNull View view) {
    return (FragmentRoomlistBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_roomlist);
  }
}
