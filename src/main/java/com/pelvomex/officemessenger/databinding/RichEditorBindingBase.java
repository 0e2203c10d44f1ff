/*
 * Abstract view holder for activity_mynote_send. The constructor stores the included editor-menu
 * binding, the rich editor, the title field, the attachment views and the container layouts as
 * final public fields. Both inflate methods call inflateInternal for that layout with the default
 * binding component; the one-argument form passes no parent and attachToRoot false. bind instead
 * wraps a view already inflated from that layout.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ui.MyRichEditor;

/**
 * My-note compose screen: title, attachment row, rich editor, the included editor menu
 * (cvEditContents) and the emoticon panel container.
 */
public abstract class RichEditorBindingBase extends ViewDataBinding {
  @NonNull
  public final HtmlMenuBinding cvEditContents;

  @NonNull
  public final MyRichEditor etContents;

  @NonNull
  public final AppCompatEditText etInfoTitle;

  @NonNull
  public final AppCompatImageView ivRegFile;

  @NonNull
  public final LinearLayout llButton;

  @NonNull
  public final LinearLayout llFile;

  @NonNull
  public final LinearLayout llItemEmoticon;

  @NonNull
  public final LinearLayout llRegFile;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final AppCompatTextView tvFile;

  protected RichEditorBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      HtmlMenuBinding cvEditContents,
      MyRichEditor etContents,
      AppCompatEditText etInfoTitle,
      AppCompatImageView ivRegFile,
      LinearLayout llButton,
      LinearLayout llFile,
      LinearLayout llItemEmoticon,
      LinearLayout llRegFile,
      LinearLayout llTitle,
      AppCompatTextView tvFile) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cvEditContents = cvEditContents;
    this.etContents = etContents;
    this.etInfoTitle = etInfoTitle;
    this.ivRegFile = ivRegFile;
    this.llButton = llButton;
    this.llFile = llFile;
    this.llItemEmoticon = llItemEmoticon;
    this.llRegFile = llRegFile;
    this.llTitle = llTitle;
    this.tvFile = tvFile;
  }

  @NonNull
  public static RichEditorBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true the inflated root is added to root; the result is whatever concrete
    // binding the mapper creates for this layout.
    return ViewDataBinding.<RichEditorBindingBase>inflateInternal(inflater, R.layout.activity_mynote_send, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RichEditorBindingBase inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<RichEditorBindingBase>inflateInternal(inflater, R.layout.activity_mynote_send, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static RichEditorBindingBase bind(@NonNull View view) {
    // Delegates to DataBindingUtil with the layout id, so view must be the root of an inflated
    // activity_mynote_send. The cast assumes the mapper returns a subclass of this type.
    return (RichEditorBindingBase) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_mynote_send);
  }
}
