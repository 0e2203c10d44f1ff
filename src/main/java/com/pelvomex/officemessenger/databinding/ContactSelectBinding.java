/*
 * Declares the views of fragment_file_box_menu as final fields, plus a bindable FileView model.
 * The inflate and bind methods all use that layout and DataBindingUtil's default component. A
 * subclass fills the views in its constructor. setModel is abstract, so storing the model and
 * updating the views are left to that subclass.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.file.FileView;

/**
 * File box menu dialog: title with close icon, the file name (tvSubmit, bound to model), count,
 * hint, empty text, the recipient list and the OK, cancel and close buttons.
 */
public abstract class ContactSelectBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnClose;

  @NonNull
  public final AppCompatButton btnOk;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final AppCompatTextView tvCount;

  @NonNull
  public final AppCompatTextView tvHint;

  /**
   * A plain TextView, not the AppCompat type of the other text fields, so the subclass's cast for
   * this slot must match it.
   */
  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final AppCompatTextView tvSubmit;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final LinearLayout llFooter;

  /**
   * Null until setModel stores a value; it is protected so the subclass can read it while binding.
   */
  @Bindable
  protected FileView model;

  /**
   * Eleven views in this order; each lands in the field of the same name.
   */
  protected ContactSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnCancel,
      AppCompatButton btnClose,
      AppCompatButton btnOk,
      AppCompatImageView ivClose,
      RecyclerView rvList,
      AppCompatTextView tvCount,
      AppCompatTextView tvHint,
      TextView tvEmpty,
      AppCompatTextView tvSubmit,
      AppCompatTextView tvTitle,
      LinearLayout llFooter) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnClose = btnClose;
    this.btnOk = btnOk;
    this.ivClose = ivClose;
    this.rvList = rvList;
    this.tvCount = tvCount;
    this.tvHint = tvHint;
    this.tvEmpty = tvEmpty;
    this.tvSubmit = tvSubmit;
    this.tvTitle = tvTitle;
    this.llFooter = llFooter;
  }

  /**
   * Accepts null, and only the subclass decides what a null model shows.
   */
  public abstract void setModel(@Nullable FileView model);

  @NonNull
  public static ContactSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Every entry point resolves to the binding registered for fragment_file_box_menu and casts it
    // unchecked to this type.
    return ViewDataBinding.<ContactSelectBinding>inflateInternal(inflater, R.layout.fragment_file_box_menu, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContactSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout params are ignored.
    return ViewDataBinding.<ContactSelectBinding>inflateInternal(inflater, R.layout.fragment_file_box_menu, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static ContactSelectBinding bind(@NonNull View view) {
    // Wraps views already inflated from fragment_file_box_menu.
    return (ContactSelectBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_file_box_menu);
  }
}
