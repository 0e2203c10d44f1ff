/*
 * Holds the received and sent text views, the file RecyclerView and the included search bar's
 * binding of fragment_filebox as public final fields set once by a generated subclass. All entry
 * points use the default binding component and the same layout id: inflate with a parent, inflate
 * without one, and bind for an already inflated view.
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
import androidx.recyclerview.widget.RecyclerView;
import com.pelvomex.officemessenger.R;

/**
 * File box tab: received/sent switch, the included search bar (cSearch) and the file list.
 */
public abstract class FileBoxBinding extends ViewDataBinding {
  /**
   * A binding object of its own, so the search bar's views are reached through cSearch, not as
   * fields here.
   */
  @NonNull
  public final SearchBarBinding cSearch;

  @NonNull
  public final AppCompatTextView receive;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatTextView send;

  protected FileBoxBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SearchBarBinding cSearch,
      AppCompatTextView receive,
      RecyclerView recyclerView,
      AppCompatTextView send) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cSearch = cSearch;
    this.receive = receive;
    this.recyclerView = recyclerView;
    this.send = send;
  }

  @NonNull
  public static FileBoxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<FileBoxBinding>inflateInternal(inflater, R.layout.fragment_filebox, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FileBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<FileBoxBinding>inflateInternal(inflater, R.layout.fragment_filebox, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static FileBoxBinding bind(@NonNull View view) {
    // The cast assumes the view's tree was inflated from fragment_filebox.
    return (FileBoxBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_filebox);
  }
}
