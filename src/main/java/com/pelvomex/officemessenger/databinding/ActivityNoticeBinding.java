/*
 * Abstract holder for the activity_notice views: the list and the binding of the included search
 * bar. The search bar is held as a binding rather than a view, so its own views are reached
 * through it. The concrete subclass supplies both. The static methods inflate the layout or bind
 * an existing tree.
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
 * Notice list screen: the included search bar (searchLayout) and the notice list.
 */
public abstract class ActivityNoticeBinding extends ViewDataBinding {
  /**
   * A nested binding, not a view: its views are searchLayout's own fields and its top view is its
   * getRoot().
   */
  @NonNull
  public final SearchBarBinding searchLayout;

  @NonNull
  public final RecyclerView lvNoticeList;

  protected ActivityNoticeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SearchBarBinding searchLayout,
      RecyclerView lvNoticeList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.searchLayout = searchLayout;
    this.lvNoticeList = lvNoticeList;
  }

  /**
   * attachToRoot true adds the inflated tree to root; false uses root only for layout parameters.
   */
  @NonNull
  public static ActivityNoticeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<ActivityNoticeBinding>inflateInternal(inflater, R.layout.activity_notice, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<ActivityNoticeBinding>inflateInternal(inflater, R.layout.activity_notice, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Creates the binding over a tree already inflated from activity_notice; the layout id picks the
   * concrete class that is built.
   */
  public static ActivityNoticeBinding bind(@NonNull View view) {
    return (ActivityNoticeBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_notice);
  }
}
