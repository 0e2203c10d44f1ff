/*
 * Opens each activity listed in SCREENS through Robolectric, passing the extras given in its row.
 * Failures are gathered into one list, so a single run reports every broken screen. setUp fills
 * ChatHelper's store with the data those screens look up: two members, one received message with
 * key 9, and one image chat with key 5 in room 100. tearDown resets the store. An activity passes
 * only when it is RESUMED, not finishing, and its content view has children. An exception fails
 * the screen and is reported with its root cause and the first stack frame from the app's own
 * package.
 */
package com.pelvomex.officemessenger.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.member.Attachment;
import com.pelvomex.officemessenger.projectlib.member.FileData;
import com.pelvomex.officemessenger.projectlib.member.Folder;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;
import com.pelvomex.officemessenger.ui.base.DocPreViewAct;
import com.pelvomex.officemessenger.ui.lock.LockAct;
import com.pelvomex.officemessenger.ui.login.PasswordChangeAct;
import com.pelvomex.officemessenger.ui.main.MainAct;
import com.pelvomex.officemessenger.ui.main.chat.ChatAct;
import com.pelvomex.officemessenger.ui.main.chat.ChatImagePagerAct;
import com.pelvomex.officemessenger.ui.main.chat.LongChatAct;
import com.pelvomex.officemessenger.ui.main.chat.RoomInfoSettingAct;
import com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct;
import com.pelvomex.officemessenger.ui.main.filelist.FileListAct;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryAct;
import com.pelvomex.officemessenger.ui.main.message.MessageMemberListAct;
import com.pelvomex.officemessenger.ui.main.message.MessageSendAct;
import com.pelvomex.officemessenger.ui.main.message.detail.MessageViewAct;
import com.pelvomex.officemessenger.ui.main.messageeditor.MessageEditorAct;
import com.pelvomex.officemessenger.ui.main.mynote.MyNoteAct;
import com.pelvomex.officemessenger.ui.main.mynote.MyNoteSendAct;
import com.pelvomex.officemessenger.ui.main.mynote.MyNoteViewAct;
import com.pelvomex.officemessenger.ui.main.notice.NoticeAct;
import com.pelvomex.officemessenger.ui.main.notice.NoticeViewAct;
import com.pelvomex.officemessenger.ui.main.notice.popup.NoticePopupAct;
import com.pelvomex.officemessenger.ui.main.setting.SettingAct;
import com.pelvomex.officemessenger.ui.main.setting.cht_font.ChatFontInfoAct;
import com.pelvomex.officemessenger.ui.main.setting.devices_manager.DeviceManagerAct;
import com.pelvomex.officemessenger.ui.main.setting.etc.PrivacyProtectPolicyAct;
import com.pelvomex.officemessenger.ui.main.setting.etc.VersionAct;
import com.pelvomex.officemessenger.ui.main.setting.member_view.MemberViewAct;
import com.pelvomex.officemessenger.ui.main.setting.noti.NotiInfoAct;
import com.pelvomex.officemessenger.ui.memberprofile.MemberProfileModifyAct;
import com.pelvomex.officemessenger.ui.memberprofile.MemberProfileModifyDetailAct;
import com.pelvomex.officemessenger.ui.selectMember.SelectMemberAct;
import com.pelvomex.officemessenger.ui.share.ShareAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every manifest activity but LoginAct (tested on its own) and DocToImageConvert1 (it hands the file on
 * and finishes in onCreate by design, with no layout) opens with its callers' extras and shows its layout.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityStartTest {

    @Before
    public void setUp() {
        // The session keys are set first because ChatHelper.init takes them as arguments, so the
        // store opens for company 1 and member 7.
        SessionState.setCompanyKey(1L);
        SessionState.setMemberKey(7L);
        // reset first, so data left by an earlier test does not carry over.
        ChatHelper.reset();
        ChatHelper.init(RuntimeEnvironment.getApplication(), SessionState.getCompanyKey(), SessionState.getMemberKey());
        // the organisation sync stores the members (the session's own one and a sender) that screens read
        ArrayList<OrganizationMemberData2> members = new ArrayList<>();
        // Member 7 is the session's own member; member 8 is the sender used by the message and the
        // chat below.
        for (long key : new long[] {SessionState.getMemberKey(), 8L}) {
            OrganizationMemberData2 member = new OrganizationMemberData2();
            member.setMemberKey(key);
            member.setMemberId("m" + key);
            member.setMemberName("Member " + key);
            // The member's text fields are filled with empty strings, so none is left unset.
            member.setEmail("");
            member.setMobilePhone("");
            member.setStateMessage("");
            member.setTelePhone("");
            members.add(member);
        }
        ChatHelper.updateMembers(members);
        // a received message, stored as the message sync stores it (MessageViewAct closes on an unknown key)
        Folder message = new Folder();
        message.setKey(9L);
        // Parent key 8 ties the message to member 8, and the session's member is its only
        // recipient, with no readers or admins yet.
        message.setParentKey(8L);
        message.setText("hello");
        message.setDate(System.currentTimeMillis());
        message.setMemberKeys(new ArrayList<>(Arrays.asList(SessionState.getMemberKey())));
        message.setReaderKeys(new ArrayList<>());
        message.setAdminKeys(new ArrayList<>());
        // Key 9 matches the MESSAGE_KEY and KEY extras that the message screens get in SCREENS.
        ChatHelper.insertMessage(message, new ArrayList<>());
        // an image chat in room 100, stored as the chat sync stores it (ChatImagePagerAct opens on it)
        Attachment chat = new Attachment();
        // Chat id 5 and room 100 match the CHAT_KEY and ROOM_KEY extras in SCREENS; the file data
        // repeats both as its key and room key.
        chat.setId(5L);
        chat.setOwnerKey(100L);
        chat.setParentKey(8L);
        chat.setPinned(true);
        FileData image = new FileData();
        image.setFileKey(50L);
        image.setType("Chat");
        image.setKey(5L);
        image.setRoomKey(100L);
        image.setFileName("a.jpg");
        image.setExtension("jpg");
        image.setFile(true);
        chat.setFileData(image);
        ChatHelper.insertChats(new ArrayList<>(Arrays.asList(chat)));
    }

    @After
    public void tearDown() {
        // The store is reset, so the members, message and chat added in setUp do not reach other
        // tests.
        ChatHelper.reset();
    }

    /** Activity class followed by extra name/value pairs, as its callers put them. */
    private static final Object[][] SCREENS = {
        {LockAct.class, ExtraKey.LOCK_SETTING, true},
        {MainAct.class},
        {MemberProfileModifyDetailAct.class, ExtraKey.MEMBER_PROFILE_TYPE, "TEL"},
        {MemberProfileModifyAct.class},
        {ShareAct.class},
        {SelectMemberAct.class, ExtraKey.TYPE, "MESSAGE", ExtraKey.IS_ADD, false},
        {PasswordChangeAct.class},
        {DocPreViewAct.class, ExtraKey.FILE_PREVIEW_KEY, "preview"},
        {FileExplorerAct.class, ExtraKey.IS_CHECK_MODE, true, ExtraKey.FOLDER_NAME, ""},
        {MessageEditorAct.class},
        {VersionAct.class},
        {PrivacyProtectPolicyAct.class},
        {NotiInfoAct.class},
        {ChatFontInfoAct.class},
        {SettingAct.class},
        {MemberViewAct.class},
        {DeviceManagerAct.class},
        {RoomInfoSettingAct.class, ExtraKey.ROOM_KEY, 100L},
        {ChatImagePagerAct.class, ExtraKey.ROOM_KEY, 100L, ExtraKey.CHAT_KEY, 5L},
        {ChatAct.class, ExtraKey.ROOM_KEY, 100L, ExtraKey.ROOM_TYPE, "NORMAL"},
        {LongChatAct.class, ExtraKey.ROOM_KEY, 100L, ExtraKey.CHAT_KEY, 5L, ExtraKey.TITLE, "t"},
        {FileListAct.class, ExtraKey.FILE_LIST_TYPE, "MESSAGE", ExtraKey.KEY, 9L},
        {GalleryAct.class},
        {MessageViewAct.class, ExtraKey.MESSAGE_KEY, 9L},
        {MessageSendAct.class},
        {MessageMemberListAct.class, ExtraKey.MEMBER_LIST_TYPE, "RECEIVE", ExtraKey.TITLE, "t", ExtraKey.MESSAGE_KEY, 9L},
        {MyNoteSendAct.class},
        {MyNoteViewAct.class, ExtraKey.NOTE_KEY, 3L},
        {MyNoteAct.class},
        {NoticeAct.class},
        {NoticePopupAct.class, ExtraKey.POPUP_TITLE, "t", ExtraKey.POPUP_CONTENTS, "c"},
        {NoticeViewAct.class, ExtraKey.NOTICE_KEY, 4L},
    };

    @Test
    public void everyActivityReachesResumedWithItsLayout() {
        // Failures are collected instead of asserted one at a time, so one broken screen does not
        // hide the rest.
        List<String> failures = new ArrayList<>();
        for (Object[] row : SCREENS) {
            // row[0] holds the activity class in every row of SCREENS.
            Class<? extends Activity> type = (Class<? extends Activity>) row[0];
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
            // Extras follow the class as key/value pairs starting at index 1, hence the step of 2.
            for (int i = 1; i < row.length; i += 2) {
                // Each extra is keyed by the ExtraKey constant's name().
                String key = ((ExtraKey) row[i]).name();
                Object value = row[i + 1];
                // Values other than Long and Boolean are cast to String, so a row may carry only
                // these three types.
                if (value instanceof Long) intent.putExtra(key, (Long) value);
                else if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
                else intent.putExtra(key, (String) value);
            }
            try {
                // setup() drives the activity through create, start, post-create, resume and
                // visible.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                // Idling runs work the activity posted during setup, which can finish it or change
                // its state before the checks.
                ShadowLooper.idleMainLooper();
                Activity activity = controller.get();
                // The cast requires every listed activity to implement LifecycleOwner.
                Lifecycle.State state = ((LifecycleOwner) activity).getLifecycle().getCurrentState();
                ViewGroup content = activity.findViewById(android.R.id.content);
                // Any one of three conditions fails the screen, and the message names each
                // condition that applies.
                if (state != Lifecycle.State.RESUMED || activity.isFinishing() || content.getChildCount() == 0)
                    failures.add(type.getSimpleName() + ": " + state + (activity.isFinishing() ? " finishing" : "")
                            + (content.getChildCount() == 0 ? " no layout" : ""));
                // The activity is torn down before the next row; the idle runs what the teardown
                // posts.
                controller.pause().stop().destroy();
                ShadowLooper.idleMainLooper();
            } catch (Throwable e) {
                while (e.getCause() != null) e = e.getCause();
                // The first frame from the app's own package, or null when the root cause lies
                // wholly outside it.
                StackTraceElement at = Arrays.stream(e.getStackTrace())
                        .filter(f -> f.getClassName().startsWith("com.pelvomex")).findFirst().orElse(null);
                failures.add(type.getSimpleName() + ": " + e + " at " + at);
            }
        }
        // The joined list is the assertion message, one line per failing screen.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
