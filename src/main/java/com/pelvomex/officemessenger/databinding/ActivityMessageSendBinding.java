/*
 * Abstract binding for activity_message_send that gives the compose activity direct references to
 * every view it drives. These are the recipient rows with their add icons and count labels, the
 * option check boxes, the reservation date row, the attachment summary, the rich text editor and
 * the send button. Two bottom parts, the editor menu and the keyboard panel, come from included
 * layouts and are exposed as their own binding objects rather than as views. A concrete subclass
 * supplies every view through the protected constructor. The static inflate and bind methods
 * create or attach an instance.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.appbar.AppBarLayout;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ui.MyRichEditor;

/**
 * Message compose screen: recipients (to, cc, bcc), options, reservation date, attachment rows,
 * the rich editor and, at the bottom, the included editor menu (includeEditor) and keyboard panel
 * (llKeyboardPanel).
 */
public abstract class ActivityMessageSendBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final AppCompatCheckBox chkHidden;

  @NonNull
  public final AppCompatCheckBox chkImportant;

  @NonNull
  public final AppCompatCheckBox chkNotice;

  @NonNull
  public final AppCompatCheckBox chkReserve;

  /**
   * The message body editor. Its text is read and written through MyRichEditor's own methods,
   * since this binding applies nothing to it.
   */
  @NonNull
  public final MyRichEditor etContents;

  /**
   * This is the binding of an included layout, not a view. Use includeEditor.getRoot() for the
   * view itself, and its fields for the controls inside the menu.
   */
  @NonNull
  public final HtmlMenuBinding includeEditor;

  @NonNull
  public final AppCompatImageView ivAddFile;

  @NonNull
  public final AppCompatImageView ivAddHiddenReferMember;

  @NonNull
  public final AppCompatImageView ivAddReceiveMember;

  @NonNull
  public final AppCompatImageView ivAddReferMember;

  @NonNull
  public final AppCompatImageView ivFileIcon;

  @NonNull
  public final LinearLayout llAddFile;

  @NonNull
  public final LinearLayout llAddHiddenReferMember;

  @NonNull
  public final LinearLayout llAddReceiveMember;

  @NonNull
  public final LinearLayout llAddReferMember;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final LinearLayout llGap;

  @NonNull
  public final LinearLayout llFileInfo;

  @NonNull
  public final LinearLayout llHiddenReferMember;

  @NonNull
  public final LinearLayout menuLayout;

  /**
   * Despite the ll prefix this is a ChatPopupWindowBinding for an included layout. Change its
   * visibility or size through getRoot(), and reach its inner views through its fields.
   */
  @NonNull
  public final ChatPopupWindowBinding llKeyboardPanel;

  @NonNull
  public final LinearLayout llReserveCal;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final AppCompatTextView tvFile;

  @NonNull
  public final AppCompatTextView tvFileCount;

  @NonNull
  public final AppCompatTextView tvFileName;

  @NonNull
  public final AppCompatTextView tvFileSize;

  @NonNull
  public final AppCompatTextView tvHiddenReferMember;

  /**
   * Each recipient kind (receive, refer and hidden refer) pairs a name text view with a separate
   * Count text view. Both must be set, since neither is derived from the other here.
   */
  @NonNull
  public final AppCompatTextView tvHiddenReferMemberCount;

  @NonNull
  public final AppCompatTextView tvReceiveMember;

  @NonNull
  public final AppCompatTextView tvReceiveMemberCount;

  @NonNull
  public final AppCompatTextView tvReferMember;

  @NonNull
  public final AppCompatTextView tvReferMemberCount;

  @NonNull
  public final AppCompatTextView tvSend;

  /**
   * Typed as a plain View, so only generic View methods such as setVisibility are available
   * without a cast.
   */
  @NonNull
  public final View vLine;

  /**
   * Subclasses must pass the views in exactly this order. Runs of arguments share a type, such as
   * the four AppCompatCheckBox arguments chkHidden to chkReserve, so a swap would compile but bind
   * the wrong box.
   */
  protected ActivityMessageSendBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar,
      AppCompatCheckBox chkHidden,
      AppCompatCheckBox chkImportant,
      AppCompatCheckBox chkNotice,
      AppCompatCheckBox chkReserve,
      MyRichEditor etContents,
      HtmlMenuBinding includeEditor,
      AppCompatImageView ivAddFile,
      AppCompatImageView ivAddHiddenReferMember,
      AppCompatImageView ivAddReceiveMember,
      AppCompatImageView ivAddReferMember,
      AppCompatImageView ivFileIcon,
      LinearLayout llAddFile,
      LinearLayout llAddHiddenReferMember,
      LinearLayout llAddReceiveMember,
      LinearLayout llAddReferMember,
      LinearLayout llBottom,
      LinearLayout llGap,
      LinearLayout llFileInfo,
      LinearLayout llHiddenReferMember,
      LinearLayout menuLayout,
      ChatPopupWindowBinding llKeyboardPanel,
      LinearLayout llReserveCal,
      Toolbar toolbar,
      AppCompatTextView tvDate,
      AppCompatTextView tvFile,
      AppCompatTextView tvFileCount,
      AppCompatTextView tvFileName,
      AppCompatTextView tvFileSize,
      AppCompatTextView tvHiddenReferMember,
      AppCompatTextView tvHiddenReferMemberCount,
      AppCompatTextView tvReceiveMember,
      AppCompatTextView tvReceiveMemberCount,
      AppCompatTextView tvReferMember,
      AppCompatTextView tvReferMemberCount,
      AppCompatTextView tvSend,
      View vLine) {
    // The first three arguments go unchanged to ViewDataBinding, which keeps the root view and
    // sizes its observer table from _localFieldCount.
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.chkHidden = chkHidden;
    this.chkImportant = chkImportant;
    this.chkNotice = chkNotice;
    this.chkReserve = chkReserve;
    this.etContents = etContents;
    this.includeEditor = includeEditor;
    this.ivAddFile = ivAddFile;
    this.ivAddHiddenReferMember = ivAddHiddenReferMember;
    this.ivAddReceiveMember = ivAddReceiveMember;
    this.ivAddReferMember = ivAddReferMember;
    this.ivFileIcon = ivFileIcon;
    this.llAddFile = llAddFile;
    this.llAddHiddenReferMember = llAddHiddenReferMember;
    this.llAddReceiveMember = llAddReceiveMember;
    this.llAddReferMember = llAddReferMember;
    this.llBottom = llBottom;
    this.llGap = llGap;
    this.llFileInfo = llFileInfo;
    this.llHiddenReferMember = llHiddenReferMember;
    this.menuLayout = menuLayout;
    this.llKeyboardPanel = llKeyboardPanel;
    this.llReserveCal = llReserveCal;
    this.tvDate = tvDate;
    this.tvFile = tvFile;
    this.tvFileCount = tvFileCount;
    this.tvFileName = tvFileName;
    this.tvFileSize = tvFileSize;
    this.tvHiddenReferMember = tvHiddenReferMember;
    this.tvHiddenReferMemberCount = tvHiddenReferMemberCount;
    this.tvReceiveMember = tvReceiveMember;
    this.tvReceiveMemberCount = tvReceiveMemberCount;
    this.tvReferMember = tvReferMember;
    this.tvReferMemberCount = tvReferMemberCount;
    this.tvSend = tvSend;
    this.vLine = vLine;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters for the inflated view.
   */
  @NonNull
  public static ActivityMessageSendBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<ActivityMessageSendBinding>inflateInternal(inflater, R.layout.activity_message_send, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates detached. The caller must add the returned root view to a parent.
   */
  @NonNull
  public static ActivityMessageSendBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<ActivityMessageSendBinding>inflateInternal(inflater, R.layout.activity_message_send, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Attaches to a view already inflated from activity_message_send. The cast relies on that
   * layout.
   */
  public static ActivityMessageSendBinding bind(@NonNull View view) {
    return (ActivityMessageSendBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_message_send);
  }
}
