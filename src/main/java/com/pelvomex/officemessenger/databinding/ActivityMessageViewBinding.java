/*
 * Abstract binding for activity_message_view. It gives the message-reading activity the scroll
 * container, attachment summary, body editor, approval frame, call response row and the
 * previous/next controls of the bottom bar. The header comes from an included layout and is held
 * as an ActivityMessageViewHeaderBinding, whose own fields carry the sender, date and recipient
 * views. ActivityMessageViewBindingImpl fills these fields from its slot array and keeps the
 * header binding in step with this one. The inflate and bind methods obtain an instance through
 * the default component.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ui.MyRichEditor;

/**
 * Message view screen: the included header (messageHeader), attachment row, body, approval frame,
 * call response row and the bottom bar with previous/next.
 */
public abstract class ActivityMessageViewBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flAgreeMessageView;

  @NonNull
  public final LinearLayout llBottomFrame;

  @NonNull
  public final LinearLayout llBottomMenu;

  @NonNull
  public final LinearLayout llCallResponse;

  @NonNull
  public final LinearLayout llCallResponseButton;

  @NonNull
  public final LinearLayout llFileInfo;

  @NonNull
  public final AppCompatImageView lvMenuInfo;

  @NonNull
  public final AppCompatImageView mes2IvFileType;

  @NonNull
  public final AppCompatImageView mes2IvNext;

  @NonNull
  public final AppCompatImageView mes2IvPerv;

  @NonNull
  public final LinearLayout mes2LlNext;

  @NonNull
  public final LinearLayout mes2LlPrev;

  @NonNull
  public final LinearLayout mes2SubContainer;

  @NonNull
  public final AppCompatTextView mes2TvFileName;

  @NonNull
  public final AppCompatTextView mes2TvFileSize;

  @NonNull
  public final AppCompatTextView mes2TvNext;

  @NonNull
  public final AppCompatTextView mes2TvPrev;

  @NonNull
  public final AppCompatTextView mes2TvReceiveFileCount;

  /**
   * The body is shown in a MyRichEditor, the same editor type that ActivityMessageSendBinding uses
   * for composing.
   */
  @NonNull
  public final MyRichEditor mes2WebviewDetailContent;

  /**
   * This is a child binding, not a view. Reach header views through it, for example
   * messageHeader.tvSenderName, and reach its root view with getRoot().
   */
  @NonNull
  public final ActivityMessageViewHeaderBinding messageHeader;

  @NonNull
  public final NestedScrollView scrollMessageMain;

  @NonNull
  public final AppCompatTextView tvCallResponse;

  /**
   * Subclasses must keep this order. Five LinearLayouts follow the FrameLayout back to back
   * (llBottomFrame to llFileInfo), so a swap would compile and bind the wrong row.
   */
  protected ActivityMessageViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flAgreeMessageView,
      LinearLayout llBottomFrame,
      LinearLayout llBottomMenu,
      LinearLayout llCallResponse,
      LinearLayout llCallResponseButton,
      LinearLayout llFileInfo,
      AppCompatImageView lvMenuInfo,
      AppCompatImageView mes2IvFileType,
      AppCompatImageView mes2IvNext,
      AppCompatImageView mes2IvPerv,
      LinearLayout mes2LlNext,
      LinearLayout mes2LlPrev,
      LinearLayout mes2SubContainer,
      AppCompatTextView mes2TvFileName,
      AppCompatTextView mes2TvFileSize,
      AppCompatTextView mes2TvNext,
      AppCompatTextView mes2TvPrev,
      AppCompatTextView mes2TvReceiveFileCount,
      MyRichEditor mes2WebviewDetailContent,
      ActivityMessageViewHeaderBinding messageHeader,
      NestedScrollView scrollMessageMain,
      AppCompatTextView tvCallResponse) {
    // _localFieldCount sizes ViewDataBinding's observer table. ActivityMessageViewBindingImpl
    // passes 0 because it observes nothing.
    super(_bindingComponent, _root, _localFieldCount);
    this.flAgreeMessageView = flAgreeMessageView;
    this.llBottomFrame = llBottomFrame;
    this.llBottomMenu = llBottomMenu;
    this.llCallResponse = llCallResponse;
    this.llCallResponseButton = llCallResponseButton;
    this.llFileInfo = llFileInfo;
    this.lvMenuInfo = lvMenuInfo;
    this.mes2IvFileType = mes2IvFileType;
    this.mes2IvNext = mes2IvNext;
    this.mes2IvPerv = mes2IvPerv;
    this.mes2LlNext = mes2LlNext;
    this.mes2LlPrev = mes2LlPrev;
    this.mes2SubContainer = mes2SubContainer;
    this.mes2TvFileName = mes2TvFileName;
    this.mes2TvFileSize = mes2TvFileSize;
    this.mes2TvNext = mes2TvNext;
    this.mes2TvPrev = mes2TvPrev;
    this.mes2TvReceiveFileCount = mes2TvReceiveFileCount;
    this.mes2WebviewDetailContent = mes2WebviewDetailContent;
    this.messageHeader = messageHeader;
    this.scrollMessageMain = scrollMessageMain;
    this.tvCallResponse = tvCallResponse;
  }

  /**
   * With attachToRoot true, the inflated view is added to root. Otherwise root only lends layout
   * parameters.
   */
  @NonNull
  public static ActivityMessageViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<ActivityMessageViewBinding>inflateInternal(inflater, R.layout.activity_message_view, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates detached, leaving the caller to place the returned root view.
   */
  @NonNull
  public static ActivityMessageViewBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<ActivityMessageViewBinding>inflateInternal(inflater, R.layout.activity_message_view, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Attaches to a view inflated from activity_message_view, reusing a binding already stored on
   * its root if there is one.
   */
  public static ActivityMessageViewBinding bind(@NonNull View view) {
    return (ActivityMessageViewBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_message_view);
  }
}
