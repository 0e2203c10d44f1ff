/*
 * Drives the messenger's room features end to end under Robolectric. Every test starts the stub
 * MessengerServer with a tweak to its config, logs a member in through main, opens rooms from the
 * Chat tab's list and taps the real views. It then checks the screens, ChatHelper's local store or
 * what the server recorded. Switching users goes through main, which destroys each opened activity
 * and releases the MessageDispatcher session before the next login. So one test can act as alice
 * and then check bob's or dave's view of the same rooms. The helpers at the bottom lay lists out
 * at fixed sizes and walk view trees, so taps and text reads work without a real screen.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ServerTestBase;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.constants.FilterItem;
import com.pelvomex.officemessenger.constants.MessageSecurity;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.projectlib.SettingsStore;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.ui.main.emoticon.EmoticonPopupFrag;
import com.pelvomex.officemessenger.ui.main.message.MessageSendAct;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.chat.ChatMessage;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.sync.MessageDispatcher;
import com.pelvomex.officemessenger.ui.main.MainAct;
import com.pelvomex.officemessenger.ui.memberprofile.MemberProfileDialog;
import com.pelvomex.officemessenger.ui.selectMember.SelectMemberAct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The room jobs from LoginAct against the stand-in: create, members, notifications, leave, settings, secret rooms, meetings. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest extends ServerTestBase {

    // ---------------------------------------------------------------------------------------------
    // 1. a group room

    @Test
    public void aGroupRoomFromPickedMembersReachesEveryMember() throws Exception {
        // An empty config callback keeps the server's default members, rooms and policy.
        startServer(c -> { });
        main("alice");
        // carol's profile card: chat, a normal room (none yet)
        MemberProfileDialog.showDialog(main.getSupportFragmentManager(), 102L, -1L);
        // Lets the dialog's show go through before fragment() searches main's fragment manager for
        // it; until then the lookup throws AssertionError.
        idle(1);
        ((MemberProfileDialog) fragment(MemberProfileDialog.class)).getDialog().findViewById(R.id.llChat).performClick();
        // The chat button offers a chooser; choose matches the item by its FilterItem title, here
        // the normal-chat entry.
        choose(main.getString(R.string.Chat_ChatNormal));
        ChatAct chat = open(ChatAct.class, started(ChatAct.class));
        // the drawer's add button: bob picked too
        pick(chat, "101");
        // Picking one key on top of the two people already in the new room makes three, so the
        // drawer label must read the count 3.
        assertEquals(chat.getString(R.string.chat_menu_member_count, 3), text(chat, R.id.memberCountText));

        send(chat, "Hello both");
        // ChatHelper's room list is read only after ib_file_box turns enabled, the point this test
        // treats as the send being done.
        waitFor(() -> chat.findViewById(R.id.ib_file_box).isEnabled());
        // Index 0 of the first 20 rooms, searched with an empty filter, is taken as the room just
        // made.
        ChatMessage room = ChatHelper.getRoomList(20, "").get(0);
        assertTrue(room.isVisible());
        // The member keys come back ascending: the creator 100 and the picked 101 and 102.
        assertEquals(Arrays.asList(100L, 101L, 102L), ChatHelper.getGroupMemberKeys(room.getKey()));

        // Each other member logs in afresh, and the top row's last chat text of their list must be
        // the message sent above.
        for (String other : new String[] {"bob", "carol"}) {
            main(other);
            assertEquals("Hello both", chatTexts(roomList()).get(0));
        }
    }


    @Test
    public void addMembersInAOneToOneRoomOpensANewGroupRoom() throws Exception {
        startServer(c -> { });
        main("alice");
        // Development is room 3000, which holds only keys 100 and 101, as the last assertion
        // shows.
        ChatAct chat = openRoom("Development");
        pick(chat, "102");
        // Adding someone to a one-to-one room does not grow it; it starts a second ChatAct
        // instead.
        Intent next = started(ChatAct.class);
        // IS_NEW defaults to false here, so the assertion fails if the extra is missing.
        assertTrue(next.getBooleanExtra(ExtraKey.IS_NEW.name(), false));
        ChatAct group = open(ChatAct.class, next);
        assertEquals(group.getString(R.string.chat_menu_member_count, 3), text(group, R.id.memberCountText));

        send(group, "Welcome carol");
        waitFor(() -> group.findViewById(R.id.ib_file_box).isEnabled());
        ChatMessage room = ChatHelper.getRoomList(20, "").get(0);
        assertTrue(room.isVisible());
        assertEquals(Arrays.asList(100L, 101L, 102L), ChatHelper.getGroupMemberKeys(room.getKey()));
        // Room 3000 keeps its two members, so the pick went to the new group room only.
        assertEquals(Arrays.asList(100L, 101L), ChatHelper.getMemberKeys(3000));
    }

    // ---------------------------------------------------------------------------------------------
    // 2. add members

    @Test
    public void addedMembersShowAsTheJoinLineAndInTheList() throws Exception {
        // withDave appends key 103 to the server's members, so there is someone outside Everyone
        // to add.
        startServer(RoomJobsTest::withDave);
        main("alice");
        ChatAct chat = openRoom("Everyone");
        pick(chat, "103");
        // The count label updates after the server answers, so it is polled before the plain
        // assertion.
        waitFor(() -> text(chat, R.id.memberCountText).equals(chat.getString(R.string.chat_menu_member_count, 4)));
        assertEquals(chat.getString(R.string.chat_menu_member_count, 4), text(chat, R.id.memberCountText));
        waitFor(() -> rows(chat).contains(chat.getString(R.string.Chat_Chat_In, "Alice Kim", "Dave Choi")));
        // The message carries the row texts, so a failure shows what the list held instead of the
        // join line.
        assertTrue(rows(chat).toString(), rows(chat).contains(chat.getString(R.string.Chat_Chat_In, "Alice Kim", "Dave Choi")));

        // Dave's own login must list the room he was added to.
        main("dave");
        assertTrue(names(roomList()).contains("Everyone"));
    }

    @Test
    public void theMemberLimitHoldsWhenAdding() throws Exception {
        startServer(c -> {
            withDave(c);
            // With a limit of 1 any pick in a three-member room is over it.
            put(c.optJSONObject("Policy"), "RoomMemberLimit", 1);
        });
        main("alice");
        ChatAct chat = openRoom("Everyone");
        // the picker refuses more than the limit (the user counted)
        SelectMemberAct select = pick(chat, "103");
        // A refused pick leaves SelectMemberAct open, and pick then delivers no result to the
        // chat.
        assertFalse(select.isFinishing());
        // The toast text is the limit message formatted with the limit, 1.
        assertEquals(chat.getString(R.string.Chat_Member_Limit_Over_Text, 1), ShadowToast.getTextOfLatestToast());

        // the stand-in refuses a room grown beyond it
        MessageDispatcher.getInstance().addReceivers(3001, new ArrayList<>(Arrays.asList(103L)));
        // Gives the dispatcher's request and the server's answer time to run before the store is
        // read.
        idle(2);
        // The store still lists only the three original members, and the label below still shows
        // 3.
        assertEquals(Arrays.asList(100L, 101L, 102L), ChatHelper.getGroupMemberKeys(3001));
        assertEquals(chat.getString(R.string.chat_menu_member_count, 3), text(chat, R.id.memberCountText));
    }

    // ---------------------------------------------------------------------------------------------
    // 3. notifications

    @Test
    public void theBellTurnsTheRoomsNotificationsOffAlsoAfterANewLogin() throws Exception {
        startServer(c -> { });
        main("alice");
        ChatAct chat = openRoom("Development");
        // A selected bell means the room's notifications are on; a fresh room starts that way.
        assertTrue(chat.findViewById(R.id.ib_noti).isSelected());
        chat.findViewById(R.id.ib_noti).performClick();
        // The toggle takes effect after a round trip, so the selection is polled before it is
        // asserted.
        waitFor(() -> !chat.findViewById(R.id.ib_noti).isSelected());
        assertFalse(chat.findViewById(R.id.ib_noti).isSelected());
        // The store keeps the mute as the room's enabled flag turned off.
        assertFalse(ChatHelper.getRoom(3000).isEnabled());

        // logged in again: bob's chat in the muted room raises no alert, one in another room does
        main("alice");
        // The server pushes one chat from key 101 into the muted room 3000 and one into room 3001.
        MessengerServer.chat(101, 3000, "Muted here");
        MessengerServer.chat(101, 3001, "Heard here");
        // Absence of an alert cannot be awaited, so a fixed two seconds pass with waitFor polling
        // only the clock.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        List<String> alerts = new ArrayList<>();
        // Every toast the application showed counts, and each one's text views are joined into one
        // string.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            alerts.add(joinedTexts(toast.getView()));
        }
        assertTrue(alerts.toString(), alerts.toString().contains("Heard here"));
        assertFalse(alerts.toString(), alerts.toString().contains("Muted here"));
        View row = row(roomList(), "Development");
        // The muted room's row shows the ivAlarm icon after the new login.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivAlarm).getVisibility());
        row.performClick();
        ChatAct again = open(ChatAct.class, started(ChatAct.class));
        // The bell stays unselected when the room is reopened, so the mute outlived the session.
        assertFalse(again.findViewById(R.id.ib_noti).isSelected());
    }

    // ---------------------------------------------------------------------------------------------
    // 4. leave

    @Test
    public void leavingARoomClosesItAndTheOthersSeeTheLeaveLine() throws Exception {
        startServer(c -> { });
        main("alice");
        ChatAct chat = openRoom("Everyone");
        // ll_out asks for confirmation; the positive button of the newest dialog confirms the
        // leave.
        chat.findViewById(R.id.ll_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(1);
        // The leaving member's chat screen closes itself.
        assertTrue(chat.isFinishing());
        waitFor(() -> !names(roomList()).contains("Everyone"));
        assertFalse(names(roomList()).contains("Everyone"));

        main("bob");
        ChatAct bobs = openRoom("Everyone");
        // The rows carry the leave line formatted with the leaver's name, Alice Kim.
        assertTrue(rows(bobs).toString(), rows(bobs).contains(bobs.getString(R.string.Chat_Chat_Out, "Alice Kim")));
        // Everyone drops from three members to two.
        assertEquals(bobs.getString(R.string.chat_menu_member_count, 2), text(bobs, R.id.memberCountText));
    }

    @Test
    public void leavingAOneToOneRoomKeepsItForTheOther() throws Exception {
        startServer(c -> { });
        main("alice");
        ChatAct chat = openRoom("Development");
        chat.findViewById(R.id.ll_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The one-to-one room leaves the leaver's list as the group room did.
        waitFor(() -> !names(roomList()).contains("Development"));
        assertFalse(names(roomList()).contains("Development"));

        main("bob");
        ChatAct bobs = openRoom("Development");
        // The other member still sees the room, with the leave line.
        assertTrue(rows(bobs).toString(), rows(bobs).contains(bobs.getString(R.string.Chat_Chat_Out, "Alice Kim")));
        // a 1:1 room keeps both members (the one who left included)
        assertEquals(bobs.getString(R.string.chat_menu_member_count, 2), text(bobs, R.id.memberCountText));
    }

    // ---------------------------------------------------------------------------------------------
    // 5. room settings

    @Test
    public void renameAndRoomPhotoReachTheMembers() throws Exception {
        startServer(c -> { });
        main("alice");
        ChatAct chat = openRoom("Everyone");
        RoomInfoSettingAct settings = settings(chat);
        ((EditText) settings.findViewById(R.id.edText)).setText("Lunch club");
        shadowOf(settings).clickMenuItem(R.string.common_ok);
        // The open chat's action-bar title follows the rename once the server answers.
        waitFor(() -> title(chat).equals("Lunch club"));
        assertEquals("Lunch club", title(chat));

        // a photo from the gallery: uploaded, then every member's copy follows
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        // 70000 bytes of the value 7 give a file whose copy can be compared byte for byte.
        byte[] bytes = new byte[70000];
        Arrays.fill(bytes, (byte) 7);
        Files.write(photo.toPath(), bytes);
        // A fresh settings screen is opened for the photo steps.
        settings = settings(chat);
        settings.findViewById(R.id.rlPhoto).performClick();
        choose(settings.getString(R.string.MemberProfileModify_Photo_Gallery));
        // The gallery request is captured and answered with the file's URI as if the user had
        // picked it.
        Intent gallery = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The local copy is named by the room directory followed directly by the room key, 3001.
        File shown = new File(PathConfig.getRoomProfileDir() + 3001);
        waitFor(shown::exists);
        // Waiting for the full 70000 bytes as well keeps the byte comparison from reading a
        // partial file.
        waitFor(() -> shown.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(shown.toPath()));
        // Setting a photo marks room 3001 as flagged in the store.
        assertTrue(ChatHelper.getRoom(3001).isFlagged());

        // reset: the stand-in has none, the copy goes
        settings.findViewById(R.id.rlPhoto).performClick();
        // Choosing reset removes the local copy.
        choose(settings.getString(R.string.MemberProfileModify_Photo_Reset));
        waitFor(() -> !shown.exists());
        // After a further pause the copy must still be gone, so nothing wrote it back.
        idle(2);
        assertFalse(shown.exists());

        main("bob");
        // Bob's fresh login lists the room under its new name.
        assertTrue(names(roomList()).contains("Lunch club"));
    }

    // ---------------------------------------------------------------------------------------------
    // 6. secret rooms

    @Test
    public void aSecretRoomsChatsGoEncryptedAndShowPlain() throws Exception {
        startServer(c -> { });
        main("alice");
        ChatAct chat = openRoom("Development");
        // With the default policy the secret-room entry shows in a one-to-one room.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_secret_room).getVisibility());
        chat.findViewById(R.id.ll_secret_room).performClick();
        ChatAct secret = open(ChatAct.class, started(ChatAct.class));
        waitFor(() -> secret.findViewById(R.id.ib_file_box).isEnabled());
        // The store finds the secret room by the SECRET code and the other member, 101; 0 means
        // none was found.
        long roomKey = ChatHelper.findRoomKey(MessageSecurity.SECRET.getCode(), 101);
        assertNotEquals(0, roomKey);
        // A secret room offers no way to add members.
        assertEquals(View.GONE, secret.findViewById(R.id.addMemberButton).getVisibility());

        send(secret, "Top secret");
        waitFor(() -> rows(secret).toString().contains("Top secret"));
        assertTrue(rows(secret).toString(), rows(secret).toString().contains("Top secret"));
        // a long text's first 200 characters go in the chat, encrypted as well
        String minutes = String.join(" ", java.util.Collections.nCopies(30, "secret minutes."));
        send(secret, minutes);
        // Only the first 200 characters are expected in the chat rows.
        waitFor(() -> rows(secret).toString().contains(minutes.substring(0, 200)));
        // The server's stored contents must not hold the plain text, so what was sent was
        // encrypted.
        assertFalse(MessengerServer.lastChat(roomKey).getString("Contents").contains("secret minutes"));

        main("bob");
        RecyclerView list = roomList();
        // Bob taps the top row of his list, which the test expects to be the secret room.
        list.getChildAt(0).performClick();
        ChatAct bobs = open(ChatAct.class, started(ChatAct.class));
        waitFor(() -> rows(bobs).toString().contains(minutes.substring(0, 200)));
        // Both the short chat and the long one's opening show in plain text on his side.
        assertTrue(rows(bobs).toString(), rows(bobs).toString().contains("Top secret"));
    }

    @Test
    public void noSecretRoomWhereThePolicyIsOff() throws Exception {
        // Turning SecretChat off in the server's policy must hide every way into a secret room.
        startServer(c -> put(c.optJSONObject("Policy"), "SecretChat", false));
        main("alice");
        ChatAct chat = openRoom("Development");
        assertEquals(View.GONE, chat.findViewById(R.id.ll_secret_room).getVisibility());
        // the member card offers no secret chat either: its chat opens the normal room
        MemberProfileDialog.showDialog(main.getSupportFragmentManager(), 101L, -1L);
        idle(1);
        ((MemberProfileDialog) fragment(MemberProfileDialog.class)).getDialog().findViewById(R.id.llChat).performClick();
        // The card's chat leads straight to the existing room, 3000, rather than offering a
        // choice.
        assertEquals(3000L, started(ChatAct.class).getLongExtra(ExtraKey.ROOM_KEY.name(), 0));
    }

    // ---------------------------------------------------------------------------------------------
    // 7. video meetings

    @Test
    public void aMeetingLinkFromARoomOpensAndTheOtherJoinsThePostedCall() throws Exception {
        startServer(c -> {
            put(c.optJSONObject("Policy"), "VideoCall", true);
            // A limit of 2 fits the one-to-one room and not the three-member Everyone room.
            put(c.optJSONObject("Policy"), "VideoCallLimit", 2);
        });
        main("alice");
        // three members are more than the limit
        ChatAct everyone = openRoom("Everyone");
        everyone.findViewById(R.id.ll_video_conference).performClick();
        idle(1);
        // The refusal toast carries the limit, 2.
        assertEquals(everyone.getString(R.string.video_call_limit_over_text, 2), ShadowToast.getTextOfLatestToast());

        ChatAct chat = openRoom("Development");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_video_conference).getVisibility());
        chat.findViewById(R.id.ll_video_conference).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.userInputDialog)).setText("Weekly sync");
        input.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(chat.getString(R.string.video_call_room_create_success), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // browsed drains the started activities and returns the address of the last ACTION_VIEW
        // one.
        String url = browsed();
        // The meeting address points at the loopback server, with the name's space turned into an
        // underscore: "Weekly sync" becomes Weekly_sync.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/meeting/Weekly_sync"));
        // The room also receives the meeting chat line.
        waitFor(() -> rows(chat).toString().contains(chat.getString(R.string.video_call_chat_content)));

        main("bob");
        ChatAct bobs = openRoom("Development");
        ListView list = bobs.findViewById(R.id.lvChatList);
        // Rows are built straight from the adapter with no recycled view, so each is found by its
        // text rather than by position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (joinedTexts(row).contains(bobs.getString(R.string.video_call_chat_content))) {
                // The tap goes to the row's own clickable group, which clickable finds.
                clickable(row).performClick();
            }
        }
        // Bob's tap opens the same address alice was sent to.
        assertEquals(url, browsed());
    }

    @Test
    public void noMeetingWhereVideoCallIsOff() throws Exception {
        startServer(c -> put(c.optJSONObject("Policy"), "VideoCall", false));
        main("alice");
        ChatAct chat = openRoom("Development");
        // With VideoCall off the meeting entry is hidden.
        assertEquals(View.GONE, chat.findViewById(R.id.ll_video_conference).getVisibility());
    }

    // ---------------------------------------------------------------------------------------------
    // 8. emoticons

    @Test
    @Config(shadows = FileImages.class)
    public void emoticonSetsAreFetchedPickedSentAndKeptAsFavourites() throws Exception {
        // Two sets are configured: category 7 with keys 701 and 702 at position 1, and category 8
        // with key 801 at position 2.
        startServer(c -> put(c, "Emoticons", new JSONArray().put(json("{Category: 7, Info: [701, 702], Position: 1}"))
                .put(json("{Category: 8, Info: [801], Position: 2}"))));
        // Downloads of the set archives go to the stub server's HTTP port.
        PathConfig.emoticonBaseUrl = "http://127.0.0.1:" + ports.http;
        main("alice");
        // the sets the sync names, downloaded and unzipped into the emoticon folder
        File icon = new File(PathConfig.getEmoticonDir(), "8/801.png");
        waitFor(icon::exists);
        assertTrue(new File(PathConfig.getEmoticonDir(), "7/702.png").exists());

        ChatAct chat = openRoom("Development");
        chat.findViewById(R.id.ibEmoticon).performClick();
        // Page 1 holds the first set; page 0 is the favourites page.
        GridView firstSet = emoticonPage(chat, 1);
        assertEquals(2, firstSet.getAdapter().getCount());
        // Tapping an item opens the preview, whose bookmark stores the item as a favourite.
        firstSet.getAdapter().getView(0, null, firstSet).findViewById(R.id.item).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.llEmoticonPreview).getVisibility());
        chat.findViewById(R.id.ivEmoticonBookmark).performClick();
        // Favourites are kept as one string with each key after a "|".
        assertEquals("|701", SettingsStore.getFavoriteEmoticons());
        GridView favourites = emoticonPage(chat, 0);
        // The favourites grid's items are the emoticon keys as longs.
        assertEquals(701L, favourites.getAdapter().getItem(0));

        // Sending with the preview open sends the emoticon into room 3000.
        chat.findViewById(R.id.tvSend).performClick();
        waitFor(() -> lastEmoticon() == 701L);
        assertEquals(701L, lastEmoticon());

        // the same picker writing a message, the favourite kept
        MessageSendAct message = open(MessageSendAct.class, new Intent(main, MessageSendAct.class));
        // MessageSendAct's own picker shows the same two items and the stored favourite.
        message.findViewById(R.id.ibActionEmoticon).performClick();
        assertEquals(2, emoticonPage(message, 1).getAdapter().getCount());
        assertEquals(701L, emoticonPage(message, 0).getAdapter().getItem(0));
    }

    @Test
    @Config(shadows = FileImages.class)
    public void aCompanysOnlyEmoticonSetIsFoundAndItsFavouriteKept() throws Exception {
        // A single configured set must still be found and shown on page 1.
        startServer(c -> put(c, "Emoticons", new JSONArray().put(json("{Category: 7, Info: [701, 702], Position: 1}"))));
        PathConfig.emoticonBaseUrl = "http://127.0.0.1:" + ports.http;
        main("alice");
        File icon = new File(PathConfig.getEmoticonDir(), "7/702.png");
        waitFor(icon::exists);
        ChatAct chat = openRoom("Development");
        chat.findViewById(R.id.ibEmoticon).performClick();
        GridView set = emoticonPage(chat, 1);
        set.getAdapter().getView(0, null, set).findViewById(R.id.item).performClick();
        chat.findViewById(R.id.ivEmoticonBookmark).performClick();
        MessageSendAct message = open(MessageSendAct.class, new Intent(main, MessageSendAct.class));
        message.findViewById(R.id.ibActionEmoticon).performClick();
        assertEquals(701L, emoticonPage(message, 0).getAdapter().getItem(0));
        // The stored favourites string holds the one favourite.
        assertEquals("|701", SettingsStore.getFavoriteEmoticons());
    }

    // ---------------------------------------------------------------------------------------------
    // the room events of the others

    @Test
    public void otherMembersRoomEventsReachTheOpenRoomLive() throws Exception {
        startServer(RoomJobsTest::withDave);
        main("alice");
        ChatAct chat = openRoom("Everyone");
        // On behalf of key 101 the server sends request 3101 naming room 3001 and key 103; the
        // open room must then show the join line and a count of 4.
        MessengerServer.request(101, 3101, json("{RoomKey: 3001, LogType: 10, Members: [103]}"));
        waitFor(() -> rows(chat).contains(chat.getString(R.string.Chat_Chat_In, "Bob Lee", "Dave Choi")));
        assertEquals(chat.getString(R.string.chat_menu_member_count, 4), text(chat, R.id.memberCountText));

        // Request 3104 carries a new room name, which the open room's title follows.
        MessengerServer.request(101, 3104, json("{RoomKey: 3001, RoomName: 'Friday lunch'}"));
        waitFor(() -> title(chat).equals("Friday lunch"));
        assertEquals("Friday lunch", title(chat));

        // Request 3102 sent for key 102 must bring the leave line for Carol Park and a count back
        // to 3.
        MessengerServer.request(102, 3102, json("{RoomKey: 3001, LogType: 11}"));
        waitFor(() -> rows(chat).contains(chat.getString(R.string.Chat_Chat_Out, "Carol Park")));
        assertEquals(chat.getString(R.string.chat_menu_member_count, 3), text(chat, R.id.memberCountText));

        // bob opens a room with alice and dave: it enters her list
        MessengerServer.request(101, 3100, json("{Tag: 5, RoomType: 1, Members: [101, 100, 103],"
                + " Chat: {Contents: 'A room of ours', LogType: 1}}"));
        // A room made by someone else with alice among its members appears in her list with its
        // first chat.
        waitFor(() -> chatTexts(roomList()).contains("A room of ours"));
        assertTrue(chatTexts(roomList()).contains("A room of ours"));
    }

    // ---------------------------------------------------------------------------------------------

    private MainAct main;

    /** Robolectric's legacy image decoder lacks the file-descriptor form SDK 35 uses for an ImageView's file: URI; it reads the stream. */
    @Implements(ImageDecoder.class)
    public static class FileImages extends ShadowImageDecoder {
        /**
         * Replaces only the file-descriptor creation; the stream form of the shadow does the
         * decoding with a 4096-byte buffer.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source)
                throws IOException {
            // The descriptor is read through a FileInputStream so the stream-based shadow can
            // decode it.
            return ShadowImageDecoder.nCreate(new java.io.FileInputStream(fd), new byte[4096], preferAnimation, source);
        }
    }

    /**
     * Reads the newest entry of room 3000's messages through ChatHelper.getMessages(3000, 1).
     */
    private static long lastEmoticon() {
        List<ChatView> chats = ChatHelper.getMessages(3000, 1);
        // The last element of the returned list is used; 0 stands for no message, which keeps the
        // poll in the test waiting.
        return chats.isEmpty() ? 0 : chats.get(chats.size() - 1).getEmoticonKey();
    }

    /** The grid of the emoticon picker's page, laid out. */
    private GridView emoticonPage(FragmentActivity screen, int page) {
        // The picker fragment sits in the llItemEmoticon container of whichever screen is passed.
        EmoticonPopupFrag picker = (EmoticonPopupFrag) screen.getSupportFragmentManager().findFragmentById(R.id.llItemEmoticon);
        ViewPager2 pager = picker.getView().findViewById(R.id.viewPager);
        // Jumping without smooth scrolling sets the page at once.
        pager.setCurrentItem(page, false);
        // ViewPager2 keeps its pages in a RecyclerView as its first child.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // Measuring and laying out at 480 by 600 makes the pager bind a holder for the page;
        // without that, findViewHolderForAdapterPosition returns no holder.
        pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 480, 600);
        // The page's GridView may sit below other layout, so it is searched for inside the
        // holder's view.
        return find(pages.findViewHolderForAdapterPosition(page).itemView, GridView.class);
    }

    /**
     * Depth-first search, the view itself first, returning the first view of the type or null when
     * there is none.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // A leaf that is not a ViewGroup ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A fourth member, dave, in Sales. */
    private static void withDave(JSONObject c) {
        // Key 103 logs in as dave with password dave-pw, matching the id + "-pw" form main uses.
        c.optJSONArray("Members").put(json("{MemberKey: 103, MemberID: 'dave', Password: 'dave-pw', MemberName: 'Dave Choi'}"));
        // The relation ties key 103 to group 12, so dave shows in the organisation.
        c.optJSONArray("Relations").put(json("{RelationKey: 1003, GroupKey: 12, MemberKey: 103, RankKey: 2, RoleKey: 2, Position: 2}"));
    }

    /**
     * org.json accepts unquoted keys and single quotes, which the tests' short JSON literals rely
     * on.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // The checked JSONException becomes unchecked, so callers, the config callbacks
            // included, need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same wrapping as json, for adding one field to a config object.
     */
    private static void put(JSONObject o, String name, Object value) {
        try {
            o.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens a room by its row name in the Chat tab's list.
     */
    private ChatAct openRoom(String name) throws Exception {
        row(roomList(), name).performClick();
        ChatAct chat = open(ChatAct.class, started(ChatAct.class));
        // The same fixed two-second pause as above lets the room's loading finish before the test
        // acts on it.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        return chat;
    }

    /**
     * Only rows laid out as children are searched, so a room below the 1600-pixel window is not
     * found.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        // The failure lists the names that were there.
        throw new AssertionError("no room " + name + " in " + names(list));
    }

    /**
     * The tvName texts of the laid-out rows, in screen order.
     */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return out;
    }

    /**
     * The gear button opens RoomInfoSettingAct, which is opened here from the started intent.
     */
    private RoomInfoSettingAct settings(ChatAct chat) throws InterruptedException {
        chat.findViewById(R.id.ib_setting).performClick();
        return open(RoomInfoSettingAct.class, started(RoomInfoSettingAct.class));
    }

    private static String title(ChatAct chat) {
        // The title lives in the action bar's custom view, not in the activity title.
        return ((TextView) chat.getSupportActionBar().getCustomView().findViewById(R.id.tvTitle)).getText().toString();
    }

    /** The address of the browser the program opens next. */
    private static String browsed() throws InterruptedException {
        // A one-element array lets the polled lambda hand the address back.
        String[] url = {null};
        waitFor(() -> {
            // Every started activity is consumed while polling, so intents other than ACTION_VIEW
            // are dropped.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    url[0] = next.getDataString();
                }
            }
            // Polling ends at the first pass that has found an address.
            return url[0] != null;
        });
        return url[0];
    }


    /** The row's view that takes its taps. */
    private static View clickable(View view) {
        // Only a clickable ViewGroup with a click listener counts, so a plain clickable leaf is
        // skipped.
        if (view.isClickable() && view.hasOnClickListeners() && view instanceof ViewGroup) {
            return view;
        }
        // Depth-first over the children, returning the first match or null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Logs a member in from LoginAct (the screens of the one before closed, its session gone). */
    private void main(String id) throws Exception {
        // Each screen of the previous session that is still alive is paused, stopped and destroyed
        // in that order.
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        opened.clear();
        // The dispatcher's session is released before the next login.
        MessageDispatcher.getInstance().release();
        idle(3);
        reset();
        // Request 1006's count is read before the login so the wait below can see a new one
        // arrive.
        int synced = MessengerServer.requests(1006);
        main = loginToMain(id, id + "-pw").get();
        // The helper returns only once the server has received one more 1006 request after this
        // login.
        waitFor(() -> MessengerServer.requests(1006) > synced);
    }

    private Fragment fragment(Class<?> type) {
        // Only main's fragment manager is searched, and the first fragment of the type wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the item of the chooser dialog in front. */
    private static void choose(String item) throws InterruptedException {
        // The newest dialog must be showing before its items are read.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            // Each adapter item is taken to be a FilterItem and matched by its title.
            if (item.equals(((FilterItem) dialog.getListView().getAdapter().getItem(i)).getTitle())) {
                // The item is clicked with no view, its position also serving as its id.
                dialog.getListView().performItemClick(null, i, i);
                return;
            }
        }
        // An item not in the list fails the test.
        throw new AssertionError("no " + item);
    }

    /** The drawer's add button; the members checked in SelectMemberAct come back with its OK. */
    private SelectMemberAct pick(ChatAct chat, String... memberKeys) {
        // The add button starts SelectMemberAct for a result, and the returned intent is used to
        // open it.
        chat.findViewById(R.id.addMemberButton).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivityForResult().intent;
        SelectMemberAct select = open(SelectMemberAct.class, intent);
        // Member keys are handed to the picker as strings, as if checked in its list.
        select.onMemberSelectionChanged(new ArrayList<>(Arrays.asList(memberKeys)));
        select.getSupportActionBar().getCustomView().findViewById(R.id.okButton).performClick();
        // Only a picker that accepted the selection has finished; its result code and intent are
        // then fed back to the chat.
        if (select.isFinishing()) {
            shadowOf(chat).receiveResult(intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        }
        // Gives the chat time to act on the result before the caller reads it.
        idle(1);
        return select;
    }

    private static void send(ChatAct chat, String text) {
        ((EditText) chat.findViewById(R.id.etInputText)).setText(text);
        // tvSend sends whatever the input field holds.
        chat.findViewById(R.id.tvSend).performClick();
    }

    /** The Chat tab's room list, laid out. */
    private RecyclerView roomList() {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The page change has to settle before the list fragment's view is read.
        idle(1);
        RecyclerView list = fragment(RoomListFragment.class).getView().findViewById(R.id.recyclerView);
        // With no item animator, inserted and removed rows show as soon as the list is laid out
        // again.
        list.setItemAnimator(null);
        // A 480 by 1600 layout turns the adapter's rows into children the helpers above can read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * The tvChat text of each laid-out row, which holds the room's last chat.
     */
    private static List<String> chatTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvChat)).getText().toString());
        }
        return out;
    }
}
