/*
 * Typed holder for the notice pop-up: a close image, a MyRichEditor for the contents, a footer
 * LinearLayout and a title text, all final and set once by the constructor. inflate creates a
 * binding for activity_notice_popup with or without a parent, and bind attaches one to a view that
 * is already inflated. Each uses DataBindingUtil's default component and casts the result to this
 * type.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ui.MyRichEditor;

/**
 * Notice pop-up: title, close button, the notice body and the footer.
 */
public abstract class NoticePopupBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView closeButton;

  /**
   * Typed as the project view class MyRichEditor, not a stock widget, so the view passed here must
   * be of that class.
   */
  @NonNull
  public final MyRichEditor contentsEditor;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final AppCompatTextView titleText;

  protected NoticePopupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView closeButton,
      MyRichEditor contentsEditor,
      LinearLayout footerLayout,
      AppCompatTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.contentsEditor = contentsEditor;
    this.footerLayout = footerLayout;
    this.titleText = titleText;
  }

  @NonNull
  public static NoticePopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Adds the inflated pop-up to root only when attachToRoot is true.
    return ViewDataBinding.<NoticePopupBinding>inflateInternal(inflater, R.layout.activity_notice_popup, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static NoticePopupBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach; the root's layout_ attributes have no parent to apply to.
    return ViewDataBinding.<NoticePopupBinding>inflateInternal(inflater, R.layout.activity_notice_popup, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static NoticePopupBinding bind(@NonNull View view) {
    // The cast throws ClassCastException if the binding found for activity_notice_popup is of
    // another type.
    return (NoticePopupBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_notice_popup);
  }
}
