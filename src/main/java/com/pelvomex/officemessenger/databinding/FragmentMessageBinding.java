/*
 * Holds the views of the message tab layout for callers: a tab strip with receive and send
 * buttons, the included search bar's own binding and the message RecyclerView. Each static factory
 * resolves R.layout.fragment_message with the default binding component. A concrete subclass,
 * FragmentMessageBinding2, fills these final fields from the mapped views in its constructor.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.pelvomex.officemessenger.R;

/**
 * Message tab: received/sent switch, the included search bar (searchView) and the message list.
 */
public abstract class FragmentMessageBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnMessageReceive;

  @NonNull
  public final AppCompatButton btnMessageSend;

  @NonNull
  public final LinearLayout layoutTab;

  @NonNull
  public final RecyclerView lvMessageList;

  @NonNull
  public final SearchBarBinding searchView;

  protected FragmentMessageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnMessageReceive,
      AppCompatButton btnMessageSend,
      LinearLayout layoutTab,
      RecyclerView lvMessageList,
      SearchBarBinding searchView) {
    // _localFieldCount is how many observable fields the subclass tracks; FragmentMessageBinding2
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnMessageReceive = btnMessageReceive;
    this.btnMessageSend = btnMessageSend;
    this.layoutTab = layoutTab;
    this.lvMessageList = lvMessageList;
    this.searchView = searchView;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters and the view is not added to it.
   */
  @NonNull
  public static FragmentMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<FragmentMessageBinding>inflateInternal(inflater, R.layout.fragment_message, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<FragmentMessageBinding>inflateInternal(inflater, R.layout.fragment_message, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Returns the binding for a view already inflated from fragment_message rather than inflating a
   * new one.
   */
  public static FragmentMessageBinding bind(@NonNull View view) {
    return (FragmentMessageBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_message);
  }
}
