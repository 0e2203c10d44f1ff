/*
 * Maps Android layout resources to the binding objects built over their inflated views, and
 * answers reverse lookups from tag strings and binding-variable ids. getDataBinder turns a
 * resource id into a code from 1 to 94 through a static SparseIntArray, switches on that code,
 * checks the root view's tag against the expected variant string, then constructs the matching
 * binding or throws. getLayoutId and convertBrIdToString read two nested tables built on first
 * use, and collectDependencies supplies one further mapper from the data binding library. All
 * tables are static, filled once and then only read, so the methods need no particular call order.
 */
package com.pelvomex.officemessenger;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.databinding.SecretRoomToolbarBinding;
import com.pelvomex.officemessenger.databinding.PinSettingBinding;
import com.pelvomex.officemessenger.databinding.RichEditorBinding;
import com.pelvomex.officemessenger.databinding.MenuCheckBinding;
import com.pelvomex.officemessenger.databinding.ChatRoomInfoBinding;
import com.pelvomex.officemessenger.databinding.FileItemBinding;
import com.pelvomex.officemessenger.databinding.MessageItemBinding;
import com.pelvomex.officemessenger.databinding.ArrowItemBinding;
import com.pelvomex.officemessenger.databinding.LoginBinding;
import com.pelvomex.officemessenger.databinding.MessageDetailBinding;
import com.pelvomex.officemessenger.databinding.FileItemBinding2;
import com.pelvomex.officemessenger.databinding.MemberItemBinding;
import com.pelvomex.officemessenger.databinding.GalleryBinding;
import com.pelvomex.officemessenger.databinding.LayoutMessageMemberlistBinding;
import com.pelvomex.officemessenger.databinding.LayoutSettingMenuOnoffBinding;
import com.pelvomex.officemessenger.databinding.ActionbarCommonOkBinding;
import com.pelvomex.officemessenger.databinding.ActivityLoginPermissionBinding;
import com.pelvomex.officemessenger.databinding.ActivityNoticeBinding2;
import com.pelvomex.officemessenger.databinding.FragmentFileboxBinding;
import com.pelvomex.officemessenger.databinding.LayoutChatNoneRecvBinding;
import com.pelvomex.officemessenger.databinding.LayoutHtmlMenuBinding;
import com.pelvomex.officemessenger.databinding.LayoutMynoteBinding;
import com.pelvomex.officemessenger.databinding.LayoutSettingTitleBinding2;
import com.pelvomex.officemessenger.databinding.ActionbarGalleryBinding;
import com.pelvomex.officemessenger.databinding.ActivityMainBinding;
import com.pelvomex.officemessenger.databinding.ActivityNoticePopupBinding;
import com.pelvomex.officemessenger.databinding.FragmentMessageBinding2;
import com.pelvomex.officemessenger.databinding.LayoutChatNoneSendBinding;
import com.pelvomex.officemessenger.databinding.LayoutLinkButtonBinding;
import com.pelvomex.officemessenger.databinding.LayoutNoticeBinding;
import com.pelvomex.officemessenger.databinding.LayoutUploadingBinding;
import com.pelvomex.officemessenger.databinding.ActionbarMainBinding;
import com.pelvomex.officemessenger.databinding.ProfileMenuBindingImpl;
import com.pelvomex.officemessenger.databinding.MessageDetailBindingImpl;
import com.pelvomex.officemessenger.databinding.RoomListBindingImpl;
import com.pelvomex.officemessenger.databinding.ChatItemBindingImpl;
import com.pelvomex.officemessenger.databinding.ImageItemBindingImpl;
import com.pelvomex.officemessenger.databinding.EmoticonBindingImpl;
import com.pelvomex.officemessenger.databinding.TitleBarBindingImpl;
import com.pelvomex.officemessenger.databinding.ActivityMemberProfileImageBinding;
import com.pelvomex.officemessenger.databinding.ActivityPasswordChangeBinding;
import com.pelvomex.officemessenger.databinding.FragmentSearchViewBinding;
import com.pelvomex.officemessenger.databinding.LayoutChatOfficeCallSendBinding;
import com.pelvomex.officemessenger.databinding.LayoutLinkDisturbBinding;
import com.pelvomex.officemessenger.databinding.LayoutPopupviewEmoticonGridBinding;
import com.pelvomex.officemessenger.databinding.ActionbarSelectBinding;
import com.pelvomex.officemessenger.databinding.ActivityMemberProfileModifyBinding2;
import com.pelvomex.officemessenger.databinding.ActivityRecyclerviewBinding;
import com.pelvomex.officemessenger.databinding.ItemFileBoxHeaderMenuBinding;
import com.pelvomex.officemessenger.databinding.LayoutChatPopupWindowBinding;
import com.pelvomex.officemessenger.databinding.LayoutLinkHeaderBinding;
import com.pelvomex.officemessenger.databinding.LayoutPopupviewEmoticonGridHeaderBinding;
import com.pelvomex.officemessenger.databinding.ActionbarSelectMemberBinding;
import com.pelvomex.officemessenger.databinding.AppBarEditBindingImpl;
import com.pelvomex.officemessenger.databinding.ChatSyncBindingImpl;
import com.pelvomex.officemessenger.databinding.GroupMemberBindingImpl;
import com.pelvomex.officemessenger.databinding.ChatRoomListBindingImpl;
import com.pelvomex.officemessenger.databinding.LinkItemBindingImpl;
import com.pelvomex.officemessenger.databinding.ImageButtonBindingImpl;
import com.pelvomex.officemessenger.databinding.ChatDrawerBinding;
import com.pelvomex.officemessenger.databinding.HtmlEditorBinding;
import com.pelvomex.officemessenger.databinding.AppBarFrameBindingImpl;
import com.pelvomex.officemessenger.databinding.OrgMemberItemBinding;
import com.pelvomex.officemessenger.databinding.ViewModeBinding;
import com.pelvomex.officemessenger.databinding.ItemLayoutBinding;
import com.pelvomex.officemessenger.databinding.ProfileItemBinding;
import com.pelvomex.officemessenger.databinding.ImageViewerBinding2;
import com.pelvomex.officemessenger.databinding.MessageSendBinding;
import com.pelvomex.officemessenger.databinding.MainTabsBindingImpl;
import com.pelvomex.officemessenger.databinding.GroupItemBindingImpl;
import com.pelvomex.officemessenger.databinding.FileProgressBindingImpl;
import com.pelvomex.officemessenger.databinding.DateHeaderBindingImpl;
import com.pelvomex.officemessenger.databinding.SearchBarBindingImpl;
import com.pelvomex.officemessenger.databinding.EditContentBindingImpl;
import com.pelvomex.officemessenger.databinding.ActivityMessageViewBindingImpl;
import com.pelvomex.officemessenger.databinding.ActivityVersionBindingImpl;
import com.pelvomex.officemessenger.databinding.ItemContactBindingImpl;
import com.pelvomex.officemessenger.databinding.EmptyViewBindingImpl;
import com.pelvomex.officemessenger.databinding.ExpandableItemBindingImpl;
import com.pelvomex.officemessenger.databinding.DeviceItemBindingImpl;
import com.pelvomex.officemessenger.databinding.ImageViewerBindingImpl;
import com.pelvomex.officemessenger.databinding.ActivityMessageViewHeaderBinding;
import com.pelvomex.officemessenger.databinding.ActivityWebviewBinding;
import com.pelvomex.officemessenger.databinding.ItemOrgRightUserBinding2;
import com.pelvomex.officemessenger.databinding.LayoutFileBoxBinding2;
import com.pelvomex.officemessenger.databinding.LayoutLoadingBinding2;
import com.pelvomex.officemessenger.databinding.LayoutSettingMenuCheckBinding;
import com.pelvomex.officemessenger.databinding.ActivityFileExplorerBinding2;
import com.pelvomex.officemessenger.databinding.ActivityMynoteBinding;
import com.pelvomex.officemessenger.databinding.CommonRecylceViewBinding;
import com.pelvomex.officemessenger.databinding.LayoutChatImagePagerBinding;
import com.pelvomex.officemessenger.databinding.LayoutFileExplorerBinding;
import com.pelvomex.officemessenger.databinding.LayoutLoadingSyncBinding;
import com.pelvomex.officemessenger.databinding.LayoutSettingMenuLogoutBinding2;
import com.pelvomex.officemessenger.databinding.ActivityLockBinding2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every lookup here is table-driven, and the tables must list the same layouts. These are the
 * LAYOUT_ constants, INTERNAL_LAYOUT_ID_LOOKUP, the switch cases in getDataBinder and the tag keys
 * in InnerLayoutIdLookup. Adding a layout means touching all four. Leaving one out makes that
 * layout return null from getDataBinder, return 0 from getLayoutId, or throw on a tag mismatch.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The codes begin at 1, not 0, because SparseIntArray.get returns 0 for a key it does not hold.
   * getDataBinder reads 0 as "not a layout of this mapper", so a constant of 0 would make its
   * layout unreachable.
   */
  private static final int LAYOUT_ACTIONBARCHAT = 1;

  private static final int LAYOUT_ACTIONBARCOMMONOK = 2;

  private static final int LAYOUT_ACTIONBARGALLERY = 3;

  private static final int LAYOUT_ACTIONBARMAIN = 4;

  private static final int LAYOUT_ACTIONBARMYNOTE = 5;

  private static final int LAYOUT_ACTIONBARSELECT = 6;

  private static final int LAYOUT_ACTIONBARSELECTMEMBER = 7;

  /**
   * Codes follow the alphabetical order of the layout resource names, which keeps this list, the
   * static block and the switch easy to compare line by line. Beyond being distinct and positive,
   * the numbers carry no meaning.
   */
  private static final int LAYOUT_ACTIVITYCHAT = 8;

  private static final int LAYOUT_ACTIVITYCHATIMAGEPAGER = 9;

  private static final int LAYOUT_ACTIVITYCHATLONGCHAT = 10;

  private static final int LAYOUT_ACTIVITYDOCPREIVEW = 11;

  private static final int LAYOUT_ACTIVITYFILEEXPLORER = 12;

  /**
   * One code serves both accepted variants of activity_lock, because both share the resource id
   * R.layout.activity_lock. The variants are told apart only later, by the view's tag.
   */
  private static final int LAYOUT_ACTIVITYLOCK = 13;

  private static final int LAYOUT_ACTIVITYLOGIN = 14;

  private static final int LAYOUT_ACTIVITYLOGINPERMISSION = 15;

  private static final int LAYOUT_ACTIVITYMAIN = 16;

  private static final int LAYOUT_ACTIVITYMEMBERPROFILE = 17;

  private static final int LAYOUT_ACTIVITYMEMBERPROFILEIMAGE = 18;

  private static final int LAYOUT_ACTIVITYMEMBERPROFILEMODIFY = 19;

  private static final int LAYOUT_ACTIVITYMEMBERPROFILEMODIFYDETAIL = 20;

  private static final int LAYOUT_ACTIVITYMESSAGEEDITOR = 21;

  private static final int LAYOUT_ACTIVITYMESSAGESEND = 22;

  private static final int LAYOUT_ACTIVITYMESSAGEVIEW = 23;

  /**
   * This is the only layout that the View[] overload of getDataBinder also handles. The
   * single-view overload reaches the same constructor by wrapping its view in a one-element array.
   */
  private static final int LAYOUT_ACTIVITYMESSAGEVIEWHEADER = 24;

  private static final int LAYOUT_ACTIVITYMYNOTE = 25;

  private static final int LAYOUT_ACTIVITYMYNOTESEND = 26;

  private static final int LAYOUT_ACTIVITYMYNOTEVIEW = 27;

  private static final int LAYOUT_ACTIVITYNOTICE = 28;

  private static final int LAYOUT_ACTIVITYNOTICEPOPUP = 29;

  private static final int LAYOUT_ACTIVITYNOTICEVIEW = 30;

  private static final int LAYOUT_ACTIVITYPASSWORDCHANGE = 31;

  private static final int LAYOUT_ACTIVITYRECYCLERVIEW = 32;

  private static final int LAYOUT_ACTIVITYROOMINFOSETTING = 33;

  private static final int LAYOUT_ACTIVITYSELECTMEMBER = 34;

  private static final int LAYOUT_ACTIVITYSHARE = 35;

  private static final int LAYOUT_ACTIVITYVERSION = 36;

  private static final int LAYOUT_ACTIVITYWEBVIEW = 37;

  private static final int LAYOUT_COMMONRECYLCEVIEW = 38;

  private static final int LAYOUT_DIALOGUSERSTATUS = 39;

  private static final int LAYOUT_FRAGMENTFILEBOXMENU = 40;

  private static final int LAYOUT_FRAGMENTFILEBOX = 41;

  private static final int LAYOUT_FRAGMENTMESSAGE = 42;

  private static final int LAYOUT_FRAGMENTROOMLIST = 43;

  private static final int LAYOUT_FRAGMENTSEARCHVIEW = 44;

  private static final int LAYOUT_ITEMFILEBOXHEADERMENU = 45;

  private static final int LAYOUT_ITEMFILEBOXMENU = 46;

  private static final int LAYOUT_ITEMORGLEFTDRAWER = 47;

  private static final int LAYOUT_ITEMORGRIGHTGROUP = 48;

  private static final int LAYOUT_ITEMORGRIGHTHEADER = 49;

  private static final int LAYOUT_ITEMORGRIGHTUSER = 50;

  private static final int LAYOUT_LAYOUTCHATIMAGEPAGER = 51;

  private static final int LAYOUT_LAYOUTCHATMENU = 52;

  private static final int LAYOUT_LAYOUTCHATMENUMEMBER = 53;

  private static final int LAYOUT_LAYOUTCHATNONERECV = 54;

  private static final int LAYOUT_LAYOUTCHATNONESEND = 55;

  private static final int LAYOUT_LAYOUTCHATOFFICECALLRECV = 56;

  private static final int LAYOUT_LAYOUTCHATOFFICECALLSEND = 57;

  private static final int LAYOUT_LAYOUTCHATPOPUPWINDOW = 58;

  private static final int LAYOUT_LAYOUTCHATROOMLIST = 59;

  private static final int LAYOUT_LAYOUTDARKMODEVIEW = 60;

  private static final int LAYOUT_LAYOUTDOWNLODING = 61;

  private static final int LAYOUT_LAYOUTEMPTYLIST = 62;

  private static final int LAYOUT_LAYOUTFILEBOX = 63;

  private static final int LAYOUT_LAYOUTFILEEXPLORER = 64;

  private static final int LAYOUT_LAYOUTFILELIST = 65;

  private static final int LAYOUT_LAYOUTGALLERY = 66;

  private static final int LAYOUT_LAYOUTHTMLMENU = 67;

  private static final int LAYOUT_LAYOUTLINKBUTTON = 68;

  private static final int LAYOUT_LAYOUTLINKBUTTONITEM = 69;

  private static final int LAYOUT_LAYOUTLINKDISTURB = 70;

  private static final int LAYOUT_LAYOUTLINKHEADER = 71;

  private static final int LAYOUT_LAYOUTLINKITEM = 72;

  private static final int LAYOUT_LAYOUTLINKITEMHEADER = 73;

  private static final int LAYOUT_LAYOUTLISTDATE = 74;

  private static final int LAYOUT_LAYOUTLISTRESERVETITLE = 75;

  private static final int LAYOUT_LAYOUTLOADING = 76;

  private static final int LAYOUT_LAYOUTLOADINGSYNC = 77;

  private static final int LAYOUT_LAYOUTMESSAGE = 78;

  private static final int LAYOUT_LAYOUTMESSAGEMEMBERLIST = 79;

  private static final int LAYOUT_LAYOUTMYNOTE = 80;

  private static final int LAYOUT_LAYOUTNOTICE = 81;

  private static final int LAYOUT_LAYOUTPOPUPVIEWEMOTICON = 82;

  private static final int LAYOUT_LAYOUTPOPUPVIEWEMOTICONGRID = 83;

  private static final int LAYOUT_LAYOUTPOPUPVIEWEMOTICONGRIDHEADER = 84;

  private static final int LAYOUT_LAYOUTPOPUPVIEWEMOTICONTABITEM = 85;

  private static final int LAYOUT_LAYOUTSEARCHMEMBER = 86;

  private static final int LAYOUT_LAYOUTSEARCHVIEW = 87;

  private static final int LAYOUT_LAYOUTSETTINGDEVICEMANAGER = 88;

  private static final int LAYOUT_LAYOUTSETTINGMENUCHECK = 89;

  private static final int LAYOUT_LAYOUTSETTINGMENULOGOUT = 90;

  private static final int LAYOUT_LAYOUTSETTINGMENUNEXT = 91;

  private static final int LAYOUT_LAYOUTSETTINGMENUONOFF = 92;

  private static final int LAYOUT_LAYOUTSETTINGTITLE = 93;

  /**
   * The highest code, 94, equals the number of registered layouts and the initial capacity given
   * to INTERNAL_LAYOUT_ID_LOOKUP.
   */
  private static final int LAYOUT_LAYOUTUPLOADING = 94;

  /**
   * Maps each R.layout resource id to its internal code. The static block below fills it once,
   * before any method of the class can run, and afterwards it is only read. A get on an id that
   * was never put, for example any layout not listed here, returns 0, and getDataBinder reads that
   * as "not mine".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(94);

  static {
    // Keys are the symbolic R.layout fields, never raw numbers, so the table does not depend on
    // the numeric values the resource ids happen to have.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.actionbar_chat, LAYOUT_ACTIONBARCHAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.actionbar_common_ok, LAYOUT_ACTIONBARCOMMONOK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.actionbar_gallery, LAYOUT_ACTIONBARGALLERY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.actionbar_main, LAYOUT_ACTIONBARMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.actionbar_mynote, LAYOUT_ACTIONBARMYNOTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.actionbar_select, LAYOUT_ACTIONBARSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.actionbar_select_member, LAYOUT_ACTIONBARSELECTMEMBER);
    // Each put pairs an R.layout field with the constant for that same layout. Pairing a resource
    // with another layout's constant would route it to the wrong case, whose tag check would then
    // throw.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_chat, LAYOUT_ACTIVITYCHAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_chat_image_pager, LAYOUT_ACTIVITYCHATIMAGEPAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_chat_long_chat, LAYOUT_ACTIVITYCHATLONGCHAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_doc_preivew, LAYOUT_ACTIVITYDOCPREIVEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_file_explorer, LAYOUT_ACTIVITYFILEEXPLORER);
    // This layout is registered once although two tag variants exist. The two-branch case for
    // activity_lock in getDataBinder tells them apart.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_lock, LAYOUT_ACTIVITYLOCK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login_permission, LAYOUT_ACTIVITYLOGINPERMISSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_member_profile, LAYOUT_ACTIVITYMEMBERPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_member_profile_image, LAYOUT_ACTIVITYMEMBERPROFILEIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_member_profile_modify, LAYOUT_ACTIVITYMEMBERPROFILEMODIFY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_member_profile_modify_detail, LAYOUT_ACTIVITYMEMBERPROFILEMODIFYDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_message_editor, LAYOUT_ACTIVITYMESSAGEEDITOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_message_send, LAYOUT_ACTIVITYMESSAGESEND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_message_view, LAYOUT_ACTIVITYMESSAGEVIEW);
    // This layout is registered like every other one, so both getDataBinder overloads obtain code
    // 24 for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_message_view_header, LAYOUT_ACTIVITYMESSAGEVIEWHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mynote, LAYOUT_ACTIVITYMYNOTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mynote_send, LAYOUT_ACTIVITYMYNOTESEND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mynote_view, LAYOUT_ACTIVITYMYNOTEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_notice, LAYOUT_ACTIVITYNOTICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_notice_popup, LAYOUT_ACTIVITYNOTICEPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_notice_view, LAYOUT_ACTIVITYNOTICEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_password_change, LAYOUT_ACTIVITYPASSWORDCHANGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_recyclerview, LAYOUT_ACTIVITYRECYCLERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_room_info_setting, LAYOUT_ACTIVITYROOMINFOSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_selectmember, LAYOUT_ACTIVITYSELECTMEMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_share, LAYOUT_ACTIVITYSHARE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_version, LAYOUT_ACTIVITYVERSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_webview, LAYOUT_ACTIVITYWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.common_recylce_view, LAYOUT_COMMONRECYLCEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_user_status, LAYOUT_DIALOGUSERSTATUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_file_box_menu, LAYOUT_FRAGMENTFILEBOXMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_filebox, LAYOUT_FRAGMENTFILEBOX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_message, LAYOUT_FRAGMENTMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_roomlist, LAYOUT_FRAGMENTROOMLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_search_view, LAYOUT_FRAGMENTSEARCHVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_file_box_header_menu, LAYOUT_ITEMFILEBOXHEADERMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_file_box_menu, LAYOUT_ITEMFILEBOXMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_org_left_drawer, LAYOUT_ITEMORGLEFTDRAWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_org_right_group, LAYOUT_ITEMORGRIGHTGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_org_right_header, LAYOUT_ITEMORGRIGHTHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_org_right_user, LAYOUT_ITEMORGRIGHTUSER);
    // layout_chat_image_pager and activity_chat_image_pager are separate resources and get
    // separate codes, 51 and 9. They are distinguished by resource id, not by name.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_chat_image_pager, LAYOUT_LAYOUTCHATIMAGEPAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_chat_menu, LAYOUT_LAYOUTCHATMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_chat_menu_member, LAYOUT_LAYOUTCHATMENUMEMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_chat_none_recv, LAYOUT_LAYOUTCHATNONERECV);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_chat_none_send, LAYOUT_LAYOUTCHATNONESEND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_chat_office_call_recv, LAYOUT_LAYOUTCHATOFFICECALLRECV);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_chat_office_call_send, LAYOUT_LAYOUTCHATOFFICECALLSEND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_chat_popup_window, LAYOUT_LAYOUTCHATPOPUPWINDOW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_chat_room_list, LAYOUT_LAYOUTCHATROOMLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_dark_mode_view, LAYOUT_LAYOUTDARKMODEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_downloding, LAYOUT_LAYOUTDOWNLODING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_empty_list, LAYOUT_LAYOUTEMPTYLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_file_box, LAYOUT_LAYOUTFILEBOX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_file_explorer, LAYOUT_LAYOUTFILEEXPLORER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_filelist, LAYOUT_LAYOUTFILELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_gallery, LAYOUT_LAYOUTGALLERY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_html_menu, LAYOUT_LAYOUTHTMLMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_link_button, LAYOUT_LAYOUTLINKBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_link_button_item, LAYOUT_LAYOUTLINKBUTTONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_link_disturb, LAYOUT_LAYOUTLINKDISTURB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_link_header, LAYOUT_LAYOUTLINKHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_link_item, LAYOUT_LAYOUTLINKITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_link_item_header, LAYOUT_LAYOUTLINKITEMHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_list_date, LAYOUT_LAYOUTLISTDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_list_reserve_title, LAYOUT_LAYOUTLISTRESERVETITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_loading, LAYOUT_LAYOUTLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_loading_sync, LAYOUT_LAYOUTLOADINGSYNC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_message, LAYOUT_LAYOUTMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_message_memberlist, LAYOUT_LAYOUTMESSAGEMEMBERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_mynote, LAYOUT_LAYOUTMYNOTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_notice, LAYOUT_LAYOUTNOTICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_popupview_emoticon, LAYOUT_LAYOUTPOPUPVIEWEMOTICON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_popupview_emoticon_grid, LAYOUT_LAYOUTPOPUPVIEWEMOTICONGRID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_popupview_emoticon_grid_header, LAYOUT_LAYOUTPOPUPVIEWEMOTICONGRIDHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_popupview_emoticon_tab_item, LAYOUT_LAYOUTPOPUPVIEWEMOTICONTABITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_search_member, LAYOUT_LAYOUTSEARCHMEMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_searchview, LAYOUT_LAYOUTSEARCHVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_setting_device_manager, LAYOUT_LAYOUTSETTINGDEVICEMANAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_setting_menu_check, LAYOUT_LAYOUTSETTINGMENUCHECK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_setting_menu_logout, LAYOUT_LAYOUTSETTINGMENULOGOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_setting_menu_next, LAYOUT_LAYOUTSETTINGMENUNEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_setting_menu_onoff, LAYOUT_LAYOUTSETTINGMENUONOFF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_setting_title, LAYOUT_LAYOUTSETTINGTITLE);
    // This is the last of 94 entries. A layout left out of this block gets code 0 from get, so
    // getDataBinder returns null for it even if a switch case for its constant exists.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_uploading, LAYOUT_LAYOUTUPLOADING);
  }

  /**
   * Builds the binding for one inflated root view, with three possible outcomes. It returns null
   * when layoutId is not one of the 94 registered layouts. It returns a new binding object when
   * the root's tag names an accepted variant of that layout. It throws when the layout is
   * registered but the tag is absent or does not match. Every successful call constructs a fresh
   * object, and nothing is cached.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.actionbar_main yields 4 (LAYOUT_ACTIONBARMAIN). An unregistered id yields
    // 0, and control goes straight to the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // The check is on the code, not the view, so an unregistered layout returns null even when its
    // view carries no tag at all.
    if(localizedLayoutId > 0) {
      // Only the root view's tag is read. It is expected to be a string of the form folder/name_0
      // that names the layout variant.
      final Object tag = view.getTag();
      // A missing tag is reported with a generic RuntimeException before the switch. The
      // per-layout IllegalArgumentException messages below therefore only ever describe a tag that
      // is present but does not match.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // All 94 codes have a case here, and every case either returns or throws. The final return
      // null is therefore reached only for unregistered ids. The switch has no default branch, so
      // a code missing from it would also end at that return null.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIONBARCHAT: {
          // equals is called on the string literal, not on the tag. A tag that is not a String
          // therefore just fails the comparison and reaches the exception below instead of raising
          // a ClassCastException. The match is exact and case-sensitive.
          if ("layout/actionbar_chat_0".equals(tag)) {
            // The binding class names do not follow the layout names; here actionbar_chat yields
            // SecretRoomToolbarBinding. This switch is the only place that records which class
            // each layout produces.
            return new SecretRoomToolbarBinding(component, view);
          }
          // Example: layoutId actionbar_chat with tag "layout/activity_main_0" gets code 1 and
          // fails the equals. It throws "The tag for actionbar_chat is invalid. Received:
          // layout/activity_main_0". The tag is concatenated, so a non-String tag shows up through
          // its toString.
          throw new IllegalArgumentException("The tag for actionbar_chat is invalid. Received: " + tag);
        }
        // Every case has the same shape: accept exactly one tag literal, otherwise throw.
        // activity_lock is the only case that accepts two literals.
        case  LAYOUT_ACTIONBARCOMMONOK: {
          if ("layout/actionbar_common_ok_0".equals(tag)) {
            return new ActionbarCommonOkBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for actionbar_common_ok is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIONBARGALLERY: {
          if ("layout/actionbar_gallery_0".equals(tag)) {
            return new ActionbarGalleryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for actionbar_gallery is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIONBARMAIN: {
          if ("layout/actionbar_main_0".equals(tag)) {
            return new ActionbarMainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for actionbar_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIONBARMYNOTE: {
          if ("layout/actionbar_mynote_0".equals(tag)) {
            // actionbar_mynote is paired with TitleBarBindingImpl, another case where the class
            // name differs from the layout name.
            return new TitleBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for actionbar_mynote is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIONBARSELECT: {
          if ("layout/actionbar_select_0".equals(tag)) {
            return new ActionbarSelectBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for actionbar_select is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIONBARSELECTMEMBER: {
          if ("layout/actionbar_select_member_0".equals(tag)) {
            return new ActionbarSelectMemberBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for actionbar_select_member is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHAT: {
          if ("layout/activity_chat_0".equals(tag)) {
            // activity_chat produces ChatDrawerBinding, so a search for a class named after
            // activity_chat finds nothing.
            return new ChatDrawerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_chat is invalid. Received: " + tag);
        }
        // activity_chat_image_pager yields ImageViewerBinding2, while activity_doc_preivew just
        // below yields ImageViewerBindingImpl. They are two distinct classes, so changing one
        // pairing leaves the other untouched.
        case  LAYOUT_ACTIVITYCHATIMAGEPAGER: {
          if ("layout/activity_chat_image_pager_0".equals(tag)) {
            return new ImageViewerBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_chat_image_pager is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHATLONGCHAT: {
          if ("layout/activity_chat_long_chat_0".equals(tag)) {
            return new EditContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_chat_long_chat is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDOCPREIVEW: {
          // This tag literal must equal the key stored for the layout in InnerLayoutIdLookup
          // character for character. Otherwise getLayoutId and getDataBinder disagree about the
          // same tag.
          if ("layout/activity_doc_preivew_0".equals(tag)) {
            return new ImageViewerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_doc_preivew is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFILEEXPLORER: {
          if ("layout/activity_file_explorer_0".equals(tag)) {
            return new ActivityFileExplorerBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_file_explorer is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOCK: {
          // activity_lock accepts two tags. The "layout" folder tag yields ActivityLockBinding2,
          // and the "layout-land" folder tag yields PinSettingBinding. The two literals differ, so
          // the order of the two checks never changes the result.
          if ("layout/activity_lock_0".equals(tag)) {
            return new ActivityLockBinding2(component, view);
          }
          if ("layout-land/activity_lock_0".equals(tag)) {
            return new PinSettingBinding(component, view);
          }
          // Example: a tag "layout-sw600dp/activity_lock_0" matches neither literal and throws,
          // even though it names the same layout. Every accepted variant needs its own branch here
          // and its own key in InnerLayoutIdLookup.
          throw new IllegalArgumentException("The tag for activity_lock is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new LoginBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGINPERMISSION: {
          if ("layout/activity_login_permission_0".equals(tag)) {
            return new ActivityLoginPermissionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login_permission is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMEMBERPROFILE: {
          if ("layout/activity_member_profile_0".equals(tag)) {
            // activity_member_profile yields ProfileMenuBindingImpl, which is unrelated by name to
            // the ActivityMemberProfileImageBinding of the next case.
            return new ProfileMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_member_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMEMBERPROFILEIMAGE: {
          if ("layout/activity_member_profile_image_0".equals(tag)) {
            return new ActivityMemberProfileImageBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_member_profile_image is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMEMBERPROFILEMODIFY: {
          if ("layout/activity_member_profile_modify_0".equals(tag)) {
            return new ActivityMemberProfileModifyBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_member_profile_modify is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMEMBERPROFILEMODIFYDETAIL: {
          if ("layout/activity_member_profile_modify_detail_0".equals(tag)) {
            // activity_member_profile_modify_detail yields AppBarEditBindingImpl, while the plain
            // activity_member_profile_modify case above yields
            // ActivityMemberProfileModifyBinding2.
            return new AppBarEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_member_profile_modify_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMESSAGEEDITOR: {
          if ("layout/activity_message_editor_0".equals(tag)) {
            return new HtmlEditorBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_message_editor is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMESSAGESEND: {
          if ("layout/activity_message_send_0".equals(tag)) {
            // activity_message_send yields MessageSendBinding. activity_message_view yields
            // ActivityMessageViewBindingImpl, and the header layout after it uses the array
            // constructor.
            return new MessageSendBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_message_send is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMESSAGEVIEW: {
          if ("layout/activity_message_view_0".equals(tag)) {
            return new ActivityMessageViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_message_view is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMESSAGEVIEWHEADER: {
          if ("layout/activity_message_view_header_0".equals(tag)) {
            // This layout's binding is constructed from a View array, not a single view, so the
            // lone root is wrapped in a one-element array. The View[] overload below passes its
            // whole array to the same constructor.
            return new ActivityMessageViewHeaderBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for activity_message_view_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMYNOTE: {
          if ("layout/activity_mynote_0".equals(tag)) {
            return new ActivityMynoteBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mynote is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMYNOTESEND: {
          if ("layout/activity_mynote_send_0".equals(tag)) {
            return new RichEditorBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mynote_send is invalid. Received: " + tag);
        }
        // activity_mynote_view yields MessageDetailBinding, while activity_notice_view further
        // down yields MessageDetailBindingImpl. These are two separate classes, so a change to one
        // pairing does not affect the other.
        case  LAYOUT_ACTIVITYMYNOTEVIEW: {
          if ("layout/activity_mynote_view_0".equals(tag)) {
            return new MessageDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mynote_view is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNOTICE: {
          if ("layout/activity_notice_0".equals(tag)) {
            return new ActivityNoticeBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_notice is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNOTICEPOPUP: {
          if ("layout/activity_notice_popup_0".equals(tag)) {
            return new ActivityNoticePopupBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_notice_popup is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNOTICEVIEW: {
          if ("layout/activity_notice_view_0".equals(tag)) {
            return new MessageDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_notice_view is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPASSWORDCHANGE: {
          if ("layout/activity_password_change_0".equals(tag)) {
            return new ActivityPasswordChangeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_password_change is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYRECYCLERVIEW: {
          if ("layout/activity_recyclerview_0".equals(tag)) {
            return new ActivityRecyclerviewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_recyclerview is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYROOMINFOSETTING: {
          if ("layout/activity_room_info_setting_0".equals(tag)) {
            // activity_room_info_setting yields ChatSyncBindingImpl.
            return new ChatSyncBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_room_info_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSELECTMEMBER: {
          if ("layout/activity_selectmember_0".equals(tag)) {
            // activity_selectmember yields AppBarFrameBindingImpl, and activity_share in the next
            // case yields MainTabsBindingImpl.
            return new AppBarFrameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_selectmember is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHARE: {
          if ("layout/activity_share_0".equals(tag)) {
            return new MainTabsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_share is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVERSION: {
          if ("layout/activity_version_0".equals(tag)) {
            return new ActivityVersionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_version is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBVIEW: {
          if ("layout/activity_webview_0".equals(tag)) {
            return new ActivityWebviewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_webview is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMONRECYLCEVIEW: {
          if ("layout/common_recylce_view_0".equals(tag)) {
            return new CommonRecylceViewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for common_recylce_view is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGUSERSTATUS: {
          if ("layout/dialog_user_status_0".equals(tag)) {
            // dialog_user_status yields MenuCheckBinding. layout_setting_menu_check, near the end,
            // yields a different class, LayoutSettingMenuCheckBinding.
            return new MenuCheckBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_user_status is invalid. Received: " + tag);
        }
        // fragment_file_box_menu yields FileItemBinding2, while layout_filelist further down
        // yields FileItemBinding.
        case  LAYOUT_FRAGMENTFILEBOXMENU: {
          if ("layout/fragment_file_box_menu_0".equals(tag)) {
            return new FileItemBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_file_box_menu is invalid. Received: " + tag);
        }
        // fragment_filebox and layout_file_box are separate layouts with separate codes (41 and
        // 63) and separate binding classes.
        case  LAYOUT_FRAGMENTFILEBOX: {
          if ("layout/fragment_filebox_0".equals(tag)) {
            return new FragmentFileboxBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_filebox is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMESSAGE: {
          // A tag naming a different layout is never accepted, even a registered one such as
          // "layout/layout_message_0" here. The case is chosen from layoutId alone, and the tag is
          // compared only within that case.
          if ("layout/fragment_message_0".equals(tag)) {
            return new FragmentMessageBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_message is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTROOMLIST: {
          if ("layout/fragment_roomlist_0".equals(tag)) {
            // fragment_roomlist yields RoomListBindingImpl, whereas layout_chat_room_list further
            // down yields ChatRoomListBindingImpl.
            return new RoomListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_roomlist is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSEARCHVIEW: {
          if ("layout/fragment_search_view_0".equals(tag)) {
            return new FragmentSearchViewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_search_view is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFILEBOXHEADERMENU: {
          if ("layout/item_file_box_header_menu_0".equals(tag)) {
            return new ItemFileBoxHeaderMenuBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_file_box_header_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFILEBOXMENU: {
          if ("layout/item_file_box_menu_0".equals(tag)) {
            // item_file_box_menu yields GroupMemberBindingImpl, and item_org_right_group below
            // yields GroupItemBindingImpl.
            return new GroupMemberBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_file_box_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMORGLEFTDRAWER: {
          if ("layout/item_org_left_drawer_0".equals(tag)) {
            // item_org_left_drawer yields OrgMemberItemBinding, while item_org_right_user two
            // cases later yields ItemOrgRightUserBinding2.
            return new OrgMemberItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_org_left_drawer is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMORGRIGHTGROUP: {
          if ("layout/item_org_right_group_0".equals(tag)) {
            return new GroupItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_org_right_group is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMORGRIGHTHEADER: {
          if ("layout/item_org_right_header_0".equals(tag)) {
            // item_org_right_header yields ItemContactBindingImpl.
            return new ItemContactBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_org_right_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMORGRIGHTUSER: {
          if ("layout/item_org_right_user_0".equals(tag)) {
            return new ItemOrgRightUserBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for item_org_right_user is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCHATIMAGEPAGER: {
          if ("layout/layout_chat_image_pager_0".equals(tag)) {
            return new LayoutChatImagePagerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_chat_image_pager is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCHATMENU: {
          if ("layout/layout_chat_menu_0".equals(tag)) {
            // layout_chat_menu yields ChatRoomInfoBinding, and layout_chat_menu_member next yields
            // MemberItemBinding.
            return new ChatRoomInfoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_chat_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCHATMENUMEMBER: {
          if ("layout/layout_chat_menu_member_0".equals(tag)) {
            return new MemberItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_chat_menu_member is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCHATNONERECV: {
          if ("layout/layout_chat_none_recv_0".equals(tag)) {
            return new LayoutChatNoneRecvBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_chat_none_recv is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCHATNONESEND: {
          if ("layout/layout_chat_none_send_0".equals(tag)) {
            return new LayoutChatNoneSendBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_chat_none_send is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCHATOFFICECALLRECV: {
          if ("layout/layout_chat_office_call_recv_0".equals(tag)) {
            // layout_chat_office_call_recv yields ChatItemBindingImpl, while its _send counterpart
            // in the next case yields LayoutChatOfficeCallSendBinding. The two layouts do not
            // share a class.
            return new ChatItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_chat_office_call_recv is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCHATOFFICECALLSEND: {
          if ("layout/layout_chat_office_call_send_0".equals(tag)) {
            return new LayoutChatOfficeCallSendBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_chat_office_call_send is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCHATPOPUPWINDOW: {
          if ("layout/layout_chat_popup_window_0".equals(tag)) {
            return new LayoutChatPopupWindowBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_chat_popup_window is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCHATROOMLIST: {
          if ("layout/layout_chat_room_list_0".equals(tag)) {
            return new ChatRoomListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_chat_room_list is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTDARKMODEVIEW: {
          if ("layout/layout_dark_mode_view_0".equals(tag)) {
            // layout_dark_mode_view yields ViewModeBinding.
            return new ViewModeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_dark_mode_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTDOWNLODING: {
          if ("layout/layout_downloding_0".equals(tag)) {
            // layout_downloding yields FileProgressBindingImpl, while layout_uploading, the last
            // case, yields LayoutUploadingBinding.
            return new FileProgressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_downloding is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTEMPTYLIST: {
          if ("layout/layout_empty_list_0".equals(tag)) {
            return new EmptyViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_empty_list is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFILEBOX: {
          if ("layout/layout_file_box_0".equals(tag)) {
            // layout_file_box yields LayoutFileBoxBinding2, not the FragmentFileboxBinding of
            // fragment_filebox.
            return new LayoutFileBoxBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_file_box is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFILEEXPLORER: {
          if ("layout/layout_file_explorer_0".equals(tag)) {
            return new LayoutFileExplorerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_file_explorer is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFILELIST: {
          if ("layout/layout_filelist_0".equals(tag)) {
            return new FileItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_filelist is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTGALLERY: {
          if ("layout/layout_gallery_0".equals(tag)) {
            return new GalleryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_gallery is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTHTMLMENU: {
          if ("layout/layout_html_menu_0".equals(tag)) {
            return new LayoutHtmlMenuBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_html_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTLINKBUTTON: {
          if ("layout/layout_link_button_0".equals(tag)) {
            return new LayoutLinkButtonBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_link_button is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTLINKBUTTONITEM: {
          if ("layout/layout_link_button_item_0".equals(tag)) {
            // layout_link_button_item yields ImageItemBindingImpl, a different class from the
            // LayoutLinkButtonBinding of layout_link_button.
            return new ImageItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_link_button_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTLINKDISTURB: {
          if ("layout/layout_link_disturb_0".equals(tag)) {
            return new LayoutLinkDisturbBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_link_disturb is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTLINKHEADER: {
          if ("layout/layout_link_header_0".equals(tag)) {
            return new LayoutLinkHeaderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_link_header is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTLINKITEM: {
          if ("layout/layout_link_item_0".equals(tag)) {
            return new LinkItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_link_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTLINKITEMHEADER: {
          if ("layout/layout_link_item_header_0".equals(tag)) {
            // layout_link_item_header yields ItemLayoutBinding, while layout_link_item just above
            // yields LinkItemBindingImpl.
            return new ItemLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_link_item_header is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTLISTDATE: {
          if ("layout/layout_list_date_0".equals(tag)) {
            // layout_list_date yields DateHeaderBindingImpl, and layout_list_reserve_title next
            // yields ExpandableItemBindingImpl.
            return new DateHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_list_date is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTLISTRESERVETITLE: {
          if ("layout/layout_list_reserve_title_0".equals(tag)) {
            return new ExpandableItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_list_reserve_title is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTLOADING: {
          if ("layout/layout_loading_0".equals(tag)) {
            // layout_loading yields LayoutLoadingBinding2, while layout_loading_sync yields
            // LayoutLoadingSyncBinding.
            return new LayoutLoadingBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_loading is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTLOADINGSYNC: {
          if ("layout/layout_loading_sync_0".equals(tag)) {
            return new LayoutLoadingSyncBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_loading_sync is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTMESSAGE: {
          if ("layout/layout_message_0".equals(tag)) {
            // layout_message yields MessageItemBinding, unrelated by name to the
            // FragmentMessageBinding2 of fragment_message.
            return new MessageItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_message is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTMESSAGEMEMBERLIST: {
          if ("layout/layout_message_memberlist_0".equals(tag)) {
            return new LayoutMessageMemberlistBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_message_memberlist is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTMYNOTE: {
          if ("layout/layout_mynote_0".equals(tag)) {
            return new LayoutMynoteBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_mynote is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTNOTICE: {
          if ("layout/layout_notice_0".equals(tag)) {
            return new LayoutNoticeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_notice is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPOPUPVIEWEMOTICON: {
          if ("layout/layout_popupview_emoticon_0".equals(tag)) {
            // layout_popupview_emoticon yields EmoticonBindingImpl, and its tab-item layout
            // further down yields ImageButtonBindingImpl.
            return new EmoticonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_popupview_emoticon is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPOPUPVIEWEMOTICONGRID: {
          if ("layout/layout_popupview_emoticon_grid_0".equals(tag)) {
            return new LayoutPopupviewEmoticonGridBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_popupview_emoticon_grid is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPOPUPVIEWEMOTICONGRIDHEADER: {
          if ("layout/layout_popupview_emoticon_grid_header_0".equals(tag)) {
            return new LayoutPopupviewEmoticonGridHeaderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_popupview_emoticon_grid_header is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPOPUPVIEWEMOTICONTABITEM: {
          if ("layout/layout_popupview_emoticon_tab_item_0".equals(tag)) {
            return new ImageButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_popupview_emoticon_tab_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSEARCHMEMBER: {
          if ("layout/layout_search_member_0".equals(tag)) {
            // layout_search_member yields ProfileItemBinding, and layout_searchview next yields
            // SearchBarBindingImpl.
            return new ProfileItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_search_member is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSEARCHVIEW: {
          if ("layout/layout_searchview_0".equals(tag)) {
            return new SearchBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_searchview is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSETTINGDEVICEMANAGER: {
          if ("layout/layout_setting_device_manager_0".equals(tag)) {
            // layout_setting_device_manager yields DeviceItemBindingImpl.
            return new DeviceItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_setting_device_manager is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSETTINGMENUCHECK: {
          if ("layout/layout_setting_menu_check_0".equals(tag)) {
            return new LayoutSettingMenuCheckBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_setting_menu_check is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSETTINGMENULOGOUT: {
          if ("layout/layout_setting_menu_logout_0".equals(tag)) {
            // layout_setting_menu_logout and layout_setting_title both yield classes whose names
            // end in 2. The suffix is part of the class name and must be kept exactly.
            return new LayoutSettingMenuLogoutBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_setting_menu_logout is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSETTINGMENUNEXT: {
          if ("layout/layout_setting_menu_next_0".equals(tag)) {
            // layout_setting_menu_next yields ArrowItemBinding.
            return new ArrowItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_setting_menu_next is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSETTINGMENUONOFF: {
          if ("layout/layout_setting_menu_onoff_0".equals(tag)) {
            return new LayoutSettingMenuOnoffBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_setting_menu_onoff is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSETTINGTITLE: {
          if ("layout/layout_setting_title_0".equals(tag)) {
            return new LayoutSettingTitleBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_setting_title is invalid. Received: " + tag);
        }
        // This is the last case, code 94. Like every other case it ends in a return or a throw, so
        // control never falls through into a following label.
        case  LAYOUT_LAYOUTUPLOADING: {
          if ("layout/layout_uploading_0".equals(tag)) {
            return new LayoutUploadingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_uploading is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when localizedLayoutId is 0, meaning layoutId is not one of this mapper's 94
    // layouts. Null, rather than an exception, is how this mapper reports a layout it does not
    // know.
    return null;
  }

  /**
   * This overload handles a layout whose root is several views. Only activity_message_view_header
   * is handled, and every other layout gives null, even a registered one.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This is checked before anything else so that views[0] below cannot throw. A null or empty
    // array gives null even for a registered layout.
    if(views == null || views.length == 0) {
      return null;
    }
    // This is the same lookup as in the single-view overload, and it gives 0 for an unregistered
    // id.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined. The tags of the remaining views are never checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // There is only one case. A registered code other than 24, say 16 for activity_main, matches
      // nothing and leaves the switch without throwing. It then reaches the return null below,
      // whereas the single-view overload would build a binding for the same layoutId.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMESSAGEVIEWHEADER: {
          if ("layout/activity_message_view_header_0".equals(tag)) {
            // The whole array is passed on, unchanged and in the caller's order.
            return new ActivityMessageViewHeaderBinding(component, views);
          }
          throw new IllegalArgumentException("The tag for activity_message_view_header is invalid. Received: " + tag);
        }
      }
    }
    // This covers unregistered ids and registered layouts that have no multi-view case.
    return null;
  }

  /**
   * Looks up a tag string in InnerLayoutIdLookup and returns the R.layout id it names, or 0 when
   * the tag is unknown. The returned ids are the same kind getDataBinder takes. Example:
   * "layout/activity_main_0" gives R.layout.activity_main, which getDataBinder maps to code 16.
   */
  @Override
  public int getLayoutId(String tag) {
    // HashMap.get(null) would also find nothing here, since no null key is stored. The early
    // return also avoids initializing InnerLayoutIdLookup for such a call.
    if (tag == null) {
      return 0;
    }
    // Example: "layout-land/activity_lock_0" and "layout/activity_lock_0" both give
    // R.layout.activity_lock. The id alone cannot tell which variant a tag named, so getDataBinder
    // must recheck the tag itself.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check matters. Returning tmpVal directly would unbox null and throw
    // NullPointerException for any unknown tag, such as "layout/unknown_0".
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a binding-variable id into its name through InnerBrLookup. SparseArray.get returns null
   * for a missing key. Ids 0, 1 and 2 give "_all", "item" and "myList", and any other id, such as
   * 3 or -1, gives null. Unlike getLayoutId, there is no fallback value.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a new one-element list on every call, holding a fresh instance of the library's
   * base-adapter mapper. This mapper keeps no reference to the list or the instance.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The class is written with its full package because its simple name, DataBinderMapperImpl, is
    // the same as this class's own name.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class. Java initializes a nested class only on first use, so this table is built when
   * convertBrIdToString first reads sKeys, not when the outer class loads.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 3 matches the three ids put below. The table is never written after its static
     * block.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "item");
      sKeys.put(2, "myList");
    }
  }

  /**
   * Holder for the tag-to-layout table that getLayoutId reads, built lazily on first access just
   * like InnerBrLookup.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The initial capacity 95 equals the number of entries put below: the 94 registered layouts
     * plus the second activity_lock variant.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(95);

    static {
      // Every key has the form folder/name_0. It must equal the literal that the matching case in
      // getDataBinder compares with, otherwise getLayoutId succeeds for a tag that getDataBinder
      // then rejects.
      sKeys.put("layout/actionbar_chat_0", R.layout.actionbar_chat);
      sKeys.put("layout/actionbar_common_ok_0", R.layout.actionbar_common_ok);
      sKeys.put("layout/actionbar_gallery_0", R.layout.actionbar_gallery);
      sKeys.put("layout/actionbar_main_0", R.layout.actionbar_main);
      sKeys.put("layout/actionbar_mynote_0", R.layout.actionbar_mynote);
      sKeys.put("layout/actionbar_select_0", R.layout.actionbar_select);
      sKeys.put("layout/actionbar_select_member_0", R.layout.actionbar_select_member);
      sKeys.put("layout/activity_chat_0", R.layout.activity_chat);
      sKeys.put("layout/activity_chat_image_pager_0", R.layout.activity_chat_image_pager);
      sKeys.put("layout/activity_chat_long_chat_0", R.layout.activity_chat_long_chat);
      sKeys.put("layout/activity_doc_preivew_0", R.layout.activity_doc_preivew);
      sKeys.put("layout/activity_file_explorer_0", R.layout.activity_file_explorer);
      // This key and the next share one value, so the map is many-to-one: 95 keys but only 94
      // distinct layout ids.
      sKeys.put("layout/activity_lock_0", R.layout.activity_lock);
      sKeys.put("layout-land/activity_lock_0", R.layout.activity_lock);
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
      sKeys.put("layout/activity_login_permission_0", R.layout.activity_login_permission);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_member_profile_0", R.layout.activity_member_profile);
      sKeys.put("layout/activity_member_profile_image_0", R.layout.activity_member_profile_image);
      sKeys.put("layout/activity_member_profile_modify_0", R.layout.activity_member_profile_modify);
      sKeys.put("layout/activity_member_profile_modify_detail_0", R.layout.activity_member_profile_modify_detail);
      sKeys.put("layout/activity_message_editor_0", R.layout.activity_message_editor);
      sKeys.put("layout/activity_message_send_0", R.layout.activity_message_send);
      sKeys.put("layout/activity_message_view_0", R.layout.activity_message_view);
      // This is the one tag that both getDataBinder overloads accept.
      sKeys.put("layout/activity_message_view_header_0", R.layout.activity_message_view_header);
      sKeys.put("layout/activity_mynote_0", R.layout.activity_mynote);
      sKeys.put("layout/activity_mynote_send_0", R.layout.activity_mynote_send);
      sKeys.put("layout/activity_mynote_view_0", R.layout.activity_mynote_view);
      sKeys.put("layout/activity_notice_0", R.layout.activity_notice);
      sKeys.put("layout/activity_notice_popup_0", R.layout.activity_notice_popup);
      sKeys.put("layout/activity_notice_view_0", R.layout.activity_notice_view);
      sKeys.put("layout/activity_password_change_0", R.layout.activity_password_change);
      sKeys.put("layout/activity_recyclerview_0", R.layout.activity_recyclerview);
      sKeys.put("layout/activity_room_info_setting_0", R.layout.activity_room_info_setting);
      sKeys.put("layout/activity_selectmember_0", R.layout.activity_selectmember);
      sKeys.put("layout/activity_share_0", R.layout.activity_share);
      sKeys.put("layout/activity_version_0", R.layout.activity_version);
      sKeys.put("layout/activity_webview_0", R.layout.activity_webview);
      sKeys.put("layout/common_recylce_view_0", R.layout.common_recylce_view);
      sKeys.put("layout/dialog_user_status_0", R.layout.dialog_user_status);
      sKeys.put("layout/fragment_file_box_menu_0", R.layout.fragment_file_box_menu);
      sKeys.put("layout/fragment_filebox_0", R.layout.fragment_filebox);
      sKeys.put("layout/fragment_message_0", R.layout.fragment_message);
      sKeys.put("layout/fragment_roomlist_0", R.layout.fragment_roomlist);
      sKeys.put("layout/fragment_search_view_0", R.layout.fragment_search_view);
      sKeys.put("layout/item_file_box_header_menu_0", R.layout.item_file_box_header_menu);
      sKeys.put("layout/item_file_box_menu_0", R.layout.item_file_box_menu);
      sKeys.put("layout/item_org_left_drawer_0", R.layout.item_org_left_drawer);
      sKeys.put("layout/item_org_right_group_0", R.layout.item_org_right_group);
      sKeys.put("layout/item_org_right_header_0", R.layout.item_org_right_header);
      sKeys.put("layout/item_org_right_user_0", R.layout.item_org_right_user);
      sKeys.put("layout/layout_chat_image_pager_0", R.layout.layout_chat_image_pager);
      sKeys.put("layout/layout_chat_menu_0", R.layout.layout_chat_menu);
      sKeys.put("layout/layout_chat_menu_member_0", R.layout.layout_chat_menu_member);
      sKeys.put("layout/layout_chat_none_recv_0", R.layout.layout_chat_none_recv);
      sKeys.put("layout/layout_chat_none_send_0", R.layout.layout_chat_none_send);
      sKeys.put("layout/layout_chat_office_call_recv_0", R.layout.layout_chat_office_call_recv);
      sKeys.put("layout/layout_chat_office_call_send_0", R.layout.layout_chat_office_call_send);
      sKeys.put("layout/layout_chat_popup_window_0", R.layout.layout_chat_popup_window);
      sKeys.put("layout/layout_chat_room_list_0", R.layout.layout_chat_room_list);
      sKeys.put("layout/layout_dark_mode_view_0", R.layout.layout_dark_mode_view);
      sKeys.put("layout/layout_downloding_0", R.layout.layout_downloding);
      sKeys.put("layout/layout_empty_list_0", R.layout.layout_empty_list);
      sKeys.put("layout/layout_file_box_0", R.layout.layout_file_box);
      sKeys.put("layout/layout_file_explorer_0", R.layout.layout_file_explorer);
      sKeys.put("layout/layout_filelist_0", R.layout.layout_filelist);
      sKeys.put("layout/layout_gallery_0", R.layout.layout_gallery);
      sKeys.put("layout/layout_html_menu_0", R.layout.layout_html_menu);
      sKeys.put("layout/layout_link_button_0", R.layout.layout_link_button);
      sKeys.put("layout/layout_link_button_item_0", R.layout.layout_link_button_item);
      sKeys.put("layout/layout_link_disturb_0", R.layout.layout_link_disturb);
      sKeys.put("layout/layout_link_header_0", R.layout.layout_link_header);
      sKeys.put("layout/layout_link_item_0", R.layout.layout_link_item);
      sKeys.put("layout/layout_link_item_header_0", R.layout.layout_link_item_header);
      sKeys.put("layout/layout_list_date_0", R.layout.layout_list_date);
      sKeys.put("layout/layout_list_reserve_title_0", R.layout.layout_list_reserve_title);
      sKeys.put("layout/layout_loading_0", R.layout.layout_loading);
      sKeys.put("layout/layout_loading_sync_0", R.layout.layout_loading_sync);
      sKeys.put("layout/layout_message_0", R.layout.layout_message);
      sKeys.put("layout/layout_message_memberlist_0", R.layout.layout_message_memberlist);
      sKeys.put("layout/layout_mynote_0", R.layout.layout_mynote);
      sKeys.put("layout/layout_notice_0", R.layout.layout_notice);
      sKeys.put("layout/layout_popupview_emoticon_0", R.layout.layout_popupview_emoticon);
      sKeys.put("layout/layout_popupview_emoticon_grid_0", R.layout.layout_popupview_emoticon_grid);
      sKeys.put("layout/layout_popupview_emoticon_grid_header_0", R.layout.layout_popupview_emoticon_grid_header);
      sKeys.put("layout/layout_popupview_emoticon_tab_item_0", R.layout.layout_popupview_emoticon_tab_item);
      sKeys.put("layout/layout_search_member_0", R.layout.layout_search_member);
      sKeys.put("layout/layout_searchview_0", R.layout.layout_searchview);
      sKeys.put("layout/layout_setting_device_manager_0", R.layout.layout_setting_device_manager);
      sKeys.put("layout/layout_setting_menu_check_0", R.layout.layout_setting_menu_check);
      sKeys.put("layout/layout_setting_menu_logout_0", R.layout.layout_setting_menu_logout);
      sKeys.put("layout/layout_setting_menu_next_0", R.layout.layout_setting_menu_next);
      sKeys.put("layout/layout_setting_menu_onoff_0", R.layout.layout_setting_menu_onoff);
      sKeys.put("layout/layout_setting_title_0", R.layout.layout_setting_title);
      // This is the last entry. A layout registered in INTERNAL_LAYOUT_ID_LOOKUP but absent here
      // makes getLayoutId return 0 for its tag, while getDataBinder still accepts that same tag.
      sKeys.put("layout/layout_uploading_0", R.layout.layout_uploading);
    }
  }
}
