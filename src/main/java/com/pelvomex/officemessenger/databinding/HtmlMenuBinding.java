/*
 * Holds the views of the HTML editor menu: a LinearLayout and eleven image buttons, one per editor
 * action from emoticon to default. Callers use the three-argument inflate, which passes the
 * default binding component to the four-argument form. That form calls inflateInternal on
 * R.layout.layout_html_menu, and a concrete subclass fills the final fields.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Holds the views of layout_html_menu.
 */
public abstract class HtmlMenuBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llEditorMenu;

  @NonNull
  public final AppCompatImageButton ibActionEmoticon;

  @NonNull
  public final AppCompatImageButton ibActionEditor;

  @NonNull
  public final AppCompatImageButton ibActionBold;

  @NonNull
  public final AppCompatImageButton ibActionItalic;

  @NonNull
  public final AppCompatImageButton ibActionUnderline;

  @NonNull
  public final AppCompatImageButton ibActionStrikethrough;

  @NonNull
  public final AppCompatImageButton ibActionFontSizeUp;

  @NonNull
  public final AppCompatImageButton ibActionFontSizeDown;

  @NonNull
  public final AppCompatImageButton ibActionTxtColor;

  @NonNull
  public final AppCompatImageButton ibActionInsertLink;

  @NonNull
  public final AppCompatImageButton ibActionDefault;

  /**
   * A subclass must pass its mapped views in this order. Most parameters share one type, so
   * swapping two buttons still compiles but binds each field to the wrong view.
   */
  protected HtmlMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llEditorMenu,
      AppCompatImageButton ibActionEmoticon,
      AppCompatImageButton ibActionEditor,
      AppCompatImageButton ibActionBold,
      AppCompatImageButton ibActionItalic,
      AppCompatImageButton ibActionUnderline,
      AppCompatImageButton ibActionStrikethrough,
      AppCompatImageButton ibActionFontSizeUp,
      AppCompatImageButton ibActionFontSizeDown,
      AppCompatImageButton ibActionTxtColor,
      AppCompatImageButton ibActionInsertLink,
      AppCompatImageButton ibActionDefault) {
    // _localFieldCount is the number of observable fields the subclass tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.llEditorMenu = llEditorMenu;
    this.ibActionEmoticon = ibActionEmoticon;
    this.ibActionEditor = ibActionEditor;
    this.ibActionBold = ibActionBold;
    this.ibActionItalic = ibActionItalic;
    this.ibActionUnderline = ibActionUnderline;
    this.ibActionStrikethrough = ibActionStrikethrough;
    this.ibActionFontSizeUp = ibActionFontSizeUp;
    this.ibActionFontSizeDown = ibActionFontSizeDown;
    this.ibActionTxtColor = ibActionTxtColor;
    this.ibActionInsertLink = ibActionInsertLink;
    this.ibActionDefault = ibActionDefault;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static HtmlMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Resolves the default component here so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static HtmlMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both overloads end here, so any change to how the layout is resolved belongs in this method.
    return ViewDataBinding.<HtmlMenuBinding>inflateInternal(inflater, R.layout.layout_html_menu, root, attachToRoot, component);
  }
}
