/*
 * Checks ChatHelper's local store with a room fed in directly. setUp initialises the store with
 * the application and the keys 1 and 7 before each test, and tearDown resets it so no test sees
 * another's data. storeRoom inserts one room with three members and two chats. The tests read that
 * room back, change its unread count, delete a chat, save sync versions and the lock PIN, and read
 * notification switches from saved values.
 */
package com.pelvomex.officemessenger.projectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.pelvomex.officemessenger.constants.MessageSecurity;
import com.pelvomex.officemessenger.projectlib.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.member.Attachment;
import com.pelvomex.officemessenger.projectlib.member.ChatRoomState;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Kept outside src/test/java while ChatHelper is on the build's exclude list (its model classes,
 * OMMan and SessionState do not compile yet); move it to src/test/java when ChatHelper compiles.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHelperTest {

    @Before
    public void setUp() {
        // The chats built below use 7 as parent key, the same 7 passed here.
        ChatHelper.init(RuntimeEnvironment.getApplication(), 1L, 7L);
    }

    @After
    public void tearDown() {
        ChatHelper.reset();
    }

    private static MessageVersionData member(long roomKey, long memberKey, boolean inRoom) {
        MessageVersionData data = new MessageVersionData();
        // The member key is stored as the min version, the room key as the max version, and
        // membership as the synced flag; getGroupMemberKeys drops members whose flag is false.
        data.setMinVersion(memberKey);
        data.setMaxVersion(roomKey);
        data.setSynced(inRoom);
        return data;
    }

    private static Attachment chat(long roomKey, long chatKey, String text) {
        Attachment chat = new Attachment();
        chat.setId(chatKey);
        chat.setOwnerKey(roomKey);
        chat.setParentKey(7L);
        chat.setName(text);
        return chat;
    }

    private static void storeRoom() {
        ChatRoomState room = new ChatRoomState();
        room.setRoomKey(100L);
        room.setRoomName("Team");
        // The room's security code travels in the member count, and getRoom is expected to return
        // SECRET as its type.
        room.setMemberCount(MessageSecurity.SECRET.getCode());
        room.setPinned(true);
        room.setUnreadCount(3);
        ArrayList<MessageVersionData> members = new ArrayList<>(Arrays.asList(
                member(100L, 7L, true), member(100L, 8L, true), member(100L, 9L, false)));
        ArrayList<Attachment> chats = new ArrayList<>(Arrays.asList(chat(100L, 5L, "hello"), chat(100L, 6L, "bye")));
        // The fourth list is empty, and the insert must report success.
        assertTrue(ChatHelper.insertRoom(room, members, chats, new ArrayList<>()));
    }

    @Test
    public void roomAndMembersAreReadBack() {
        storeRoom();
        ChatMessage room = ChatHelper.getRoom(100L);
        assertEquals("Team", room.getName());
        assertEquals(MessageSecurity.SECRET, room.getType());
        assertTrue(room.isVisible());
        assertEquals(3, ChatHelper.getRoomMembers(100L).size());
        // Every stored member is listed, in insertion order, including one not in the room.
        assertEquals(Arrays.asList(7L, 8L, 9L), ChatHelper.getMemberKeys(100L));
        // the member who left is no longer a group member
        assertEquals(Arrays.asList(7L, 8L), ChatHelper.getGroupMemberKeys(100L));
        // With chats 5 and 6 stored, the first key is expected to be 6.
        assertEquals(6L, ChatHelper.getFirstKey(100L));
        // "HEL" matches "hello" but not "bye", so the search ignores case.
        assertEquals(Arrays.asList(5L), ChatHelper.searchChatKeys(100L, "HEL"));
        // Room 101 was never inserted.
        assertFalse(ChatHelper.isRoomAvailable(101L));
    }

    @Test
    public void unreadCountIsSetAndCleared() {
        storeRoom();
        // 12 replaces the stored 3 rather than adding to it, which would give 15.
        ChatHelper.setRoomUnread(100L, 12);
        assertEquals(12L, ChatHelper.getRoom(100L).getTotal());
        ChatHelper.markRoomRead(100L, true);
        assertEquals(0L, ChatHelper.getRoom(100L).getTotal());
        // everything up to the newest chat counts as seen
        assertTrue(ChatHelper.getNewChats(100L).isEmpty());
    }

    @Test
    public void deletedChatIsGone() {
        storeRoom();
        assertTrue(ChatHelper.chatExists(5L));
        // Takes a list of chat keys and reports success.
        assertTrue(ChatHelper.deleteKeys(new ArrayList<>(Arrays.asList(5L))));
        assertFalse(ChatHelper.chatExists(5L));
        // With chat 5 deleted, chat 6 is the last key.
        assertEquals(6L, ChatHelper.getLastKey(100L));
    }

    @Test
    public void syncedVersionIsSavedAndWipedByReset() {
        // Before any save the version reads 0.
        assertEquals(0L, ChatHelper.getRoomListVersion());
        ChatHelper.saveRoomListVersion(42L);
        ChatHelper.setChatDeleteVersion(9L);
        assertEquals(42L, ChatHelper.getRoomListVersion());
        assertEquals(9L, ChatHelper.getChatDeleteVersion());
        ChatHelper.setLockPassword("1234");
        ChatHelper.clearAllDatabases();
        // The wipe brings the room list version back to 0.
        assertEquals(0L, ChatHelper.getRoomListVersion());
        // a server reset keeps the local settings
        assertEquals("1234", ChatHelper.getLockPassword());
    }

    @Test
    public void lockPinIsSetAndCleared() {
        // A fresh store has no PIN, so it reads back empty.
        assertEquals("", ChatHelper.getLockPassword());
        ChatHelper.setLockPassword("2580");
        assertEquals("2580", ChatHelper.getLockPassword());
        // Saving an empty PIN clears it.
        ChatHelper.setLockPassword("");
        assertEquals("", ChatHelper.getLockPassword());
        ChatHelper.setLockPassword("1111");
        // Clearing login data drops the PIN, unlike clearAllDatabases above.
        ChatHelper.clearLoginData();
        assertEquals("", ChatHelper.getLockPassword());
    }

    @Test
    public void notificationSwitchesReadBack() {
        // Notifications are on before any switch is saved.
        assertTrue(ChatHelper.getInstance().isNotificationOn());
        // Raw keys are written directly. NotiState off turns isNotificationOn off, NotiChat off is
        // expected to leave vibration off, popup stays on, and NotiAlertType 2 reads back as the
        // mode.
        ChatHelper.saveBoolean("NotiState", false);
        ChatHelper.saveBoolean("NotiChat", false);
        ChatHelper.saveInt("NotiAlertType", 2);
        assertFalse(ChatHelper.getInstance().isNotificationOn());
        assertFalse(ChatHelper.getNotificationSettings().isVibration());
        assertTrue(ChatHelper.getNotificationSettings().isPopup());
        assertEquals(2, ChatHelper.getNotificationSettings().getMode());
    }
}
