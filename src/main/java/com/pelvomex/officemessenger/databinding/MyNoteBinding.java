/*
 * Typed holder for the my-note list layout: a nested binding for the included search bar and the
 * RecyclerView list, both final and set once by the constructor. inflate and bind create or attach
 * a binding for activity_mynote with DataBindingUtil's default component and cast it to this type.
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
 * My-note list screen: the included search bar (layoutSearch) and the note list.
 */
public abstract class MyNoteBinding extends ViewDataBinding {
  /**
   * The included layout is held as its own binding, so its views are reached through layoutSearch
   * rather than as fields here.
   */
  @NonNull
  public final SearchBarBinding layoutSearch;

  @NonNull
  public final RecyclerView lvNoteList;

  protected MyNoteBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SearchBarBinding layoutSearch,
      RecyclerView lvNoteList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutSearch = layoutSearch;
    this.lvNoteList = lvNoteList;
  }

  @NonNull
  public static MyNoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Adds the inflated activity_mynote to root only when attachToRoot is true.
    return ViewDataBinding.<MyNoteBinding>inflateInternal(inflater, R.layout.activity_mynote, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MyNoteBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root's layout_ attributes have no parent to apply to.
    return ViewDataBinding.<MyNoteBinding>inflateInternal(inflater, R.layout.activity_mynote, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static MyNoteBinding bind(@NonNull View view) {
    // The cast throws ClassCastException if the binding found for activity_mynote is of another
    // type.
    return (MyNoteBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_mynote);
  }
}
