/*
 * Drives the program's push handling end to end against a running server. Each test seeds the
 * server, logs in as member 100 through the main screen, and then feeds pushes into the messaging
 * service the way the host delivers them. The posted notifications are read back from the
 * notification manager's shadow. Their tap intents are replayed through LoginAct and MainAct to
 * the target screen, and their actions are fired straight into the send receiver. Server-side
 * effects are polled with waitFor because the program's network work does not finish on the test
 * thread.
 */
package com.pelvomex.officemessenger.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ServerTestBase;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.ui.login.LoginAct;
import com.pelvomex.officemessenger.ui.main.MainAct;
import com.pelvomex.officemessenger.ui.main.chat.ChatAct;
import com.pelvomex.officemessenger.ui.main.message.detail.MessageViewAct;
import com.pelvomex.officemessenger.ui.main.notice.NoticeViewAct;

import io.sentry.Sentry;
import io.sentry.SentryClient;
import io.sentry.connection.NoopConnection;
import io.sentry.context.SingletonContextManager;

import java.util.Map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.ui.main.etc.EtcFragment;
import com.pelvomex.officemessenger.ui.main.notice.NoticeAct;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Pushes as the push host delivers them, their notifications, the notification's actions and the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends ServerTestBase {

    /** The push host's part: the program's push service started with the push's data, as the host starts it. */
    private static void deliver(String... data) {
        // The host's message-delivery action carries the push; the extras come in key/value pairs,
        // so data must have an even length or data[i + 1] runs past the end.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < data.length; i += 2) {
            push.putExtra(data[i], data[i + 1]);
        }
        // Runs onCreate and then onStartCommand with no flags and start id 1; the tests read
        // notifications right after deliver returns, without waiting.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    /**
     * The application's own manager; wrapped in shadowOf, it lists and fetches what the program
     * posted, keyed by notification id.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A chat push for alice (company 1, member 100) from bob into room 3000. */
    private static void chatPush(String roomType, String body, long chatKey) {
        // Company 1 and member 100 match the session, and aPushForAnotherMemberIsDropped shows
        // that a mismatch posts nothing. The room key 3000 becomes the notification id, and
        // NotiRead and NotiReply ask for the read and reply actions at indexes 0 and 1.
        deliver("CompanyKey", "1", "MemberKey", "100", "PushType", "1", "Title", "Bob Lee", "Body", body,
                "Badge", "3", "SendMemberKey", "101", "RoomKey", "3000", "ChatKey", String.valueOf(chatKey), "RoomType", roomType,
                "NotiRead", "true", "NotiReply", "true");
    }

    // ---------------------------------------------------------------------------------------------
    // 2. push notifications

    @Test
    public void aChatPushIsNotifiedAndItsTapOpensTheRoom() throws Exception {
        // An empty customizer keeps the seed data as it is, and the login finishes before any push
        // arrives.
        startServer(c -> { });
        leave(loginToMain());

        chatPush("1", "Lunch at noon?", 7);
        // Fetched by id 3000, the RoomKey the push carried.
        Notification n = shadowOf(notifications()).getNotification(3000);
        assertNotNull(n);
        assertEquals("Bob Lee", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lunch at noon?", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification's number is the push's Badge value, 3.
        assertEquals(3, n.number);
        Intent badge = null;
        // Only the last badge broadcast is kept; if none was sent, badge stays null and the check
        // below fails with a NullPointerException.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) badge = sent;
        }
        assertEquals(3, badge.getIntExtra("badge_count", -1));

        // the tap: LoginAct with the notification's extras, the saved session, the room
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Opening LoginAct with the saved intent plays the tap. LoginAct must hand the
        // notification on to MainAct tagged CHAT, and MainAct must then open ChatAct for room
        // 3000.
        open(LoginAct.class, tap);
        Intent main = started(MainAct.class);
        assertEquals("CHAT", main.getStringExtra(ExtraKey.FCM_NOTIFICATION.name()));
        open(MainAct.class, main);
        Intent room = started(ChatAct.class);
        assertEquals(3000, room.getLongExtra(ExtraKey.ROOM_KEY.name(), 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void messageAndNoticePushesOpenTheirScreens() throws Exception {
        startServer(c -> { });
        leave(loginToMain());

        // PushType 0 is a message keyed by MessageKey and PushType 2 is a notice keyed by
        // NoticeKey; each key becomes its notification's id, so 4321 and 55.
        deliver("CompanyKey", "1", "MemberKey", "100", "PushType", "0", "Title", "Bob Lee", "Body", "The report",
                "Badge", "1", "SendMemberKey", "101", "MessageKey", "4321", "MessageType", "0");
        deliver("CompanyKey", "1", "MemberKey", "100", "PushType", "2", "Title", "Notice", "Body", "Office closed",
                "Badge", "2", "NoticeKey", "55");
        Notification message = shadowOf(notifications()).getNotification(4321);
        Notification notice = shadowOf(notifications()).getNotification(55);
        assertEquals("The report", message.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Office closed", notice.extras.getString(Notification.EXTRA_TEXT));

        open(LoginAct.class, shadowOf(message.contentIntent).getSavedIntent());
        open(MainAct.class, started(MainAct.class));
        assertEquals(4321, started(MessageViewAct.class).getLongExtra(ExtraKey.MESSAGE_KEY.name(), 0));
        // The newest controller is the MainAct that showed the message; leaving it first lets the
        // notice's tap start again from LoginAct.
        leave((ActivityController<MainAct>) opened.get(opened.size() - 1));
        open(LoginAct.class, shadowOf(notice.contentIntent).getSavedIntent());
        open(MainAct.class, started(MainAct.class));
        assertEquals(55, started(NoticeViewAct.class).getLongExtra(ExtraKey.NOTICE_KEY.name(), 0));
    }

    @Test
    public void aPushForAnotherMemberIsDropped() throws Exception {
        startServer(c -> { });
        leave(loginToMain());

        // Same company, another member (101): dropped.
        deliver("CompanyKey", "1", "MemberKey", "101", "PushType", "1", "Title", "Alice Kim", "Body", "For bob",
                "Badge", "1", "RoomKey", "3000", "RoomType", "1");
        // Right member, company 2: also dropped, so the manager stays completely empty.
        deliver("CompanyKey", "2", "MemberKey", "100", "PushType", "1", "Title", "Other company", "Body", "Not ours",
                "Badge", "1", "RoomKey", "3001", "RoomType", "1");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void aSecretRoomsPushBodyIsMaskedAndHasNoActions() throws Exception {
        startServer(c -> { });
        leave(loginToMain());

        // RoomType 2 is the secret case: although the push asks for read and reply, the text
        // becomes the generic new-chat string and no actions are attached.
        chatPush("2", "The secret plan", 7);
        Notification n = shadowOf(notifications()).getNotification(3000);
        String masked = RuntimeEnvironment.getApplication().getString(R.string.NotiInfo_Chat_New);
        assertEquals(masked, n.extras.getString(Notification.EXTRA_TEXT));
        assertNull(n.actions);
    }

    // ---------------------------------------------------------------------------------------------
    // 3. reply and mark read from a notification

    /** The system's part of an action: the reply typed into its field, then its broadcast to the program's receiver. */
    private static void act(Notification n, int index, String reply) {
        Notification.Action action = n.actions[index];
        // A copy, so adding the reply leaves the pending intent's saved intent untouched.
        Intent intent = new Intent(shadowOf(action.actionIntent).getSavedIntent());
        if (reply != null) {
            Bundle results = new Bundle();
            // The reply goes under the action's own result key, the key the receiver reads.
            // addResultsToIntent needs RemoteInputs with that key, so one is built fresh below.
            results.putCharSequence(action.getRemoteInputs()[0].getResultKey(), reply);
            RemoteInput.addResultsToIntent(new RemoteInput[] {new RemoteInput.Builder(action.getRemoteInputs()[0].getResultKey()).build()},
                    intent, results);
        }
        // Calls the receiver directly with the application context in place of a system broadcast.
        new MyFirebaseNotificationSendReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void aChatIsAnsweredAndReadFromItsNotification() throws Exception {
        startServer(c -> { });
        leave(loginToMain());

        // bob's chat, the room's last, not read by alice yet: read from its notification
        long bobsChat = MessengerServer.lastChat(3000).optLong("ChatKey");
        assertFalse(MessengerServer.isRead(100, 3000, bobsChat));
        chatPush("1", "Morning!", bobsChat);
        // Action 0 marks the chat read. That only completes once the server answers, hence the
        // waits; after that the program cancels notification 3000.
        act(shadowOf(notifications()).getNotification(3000), 0, null);
        waitFor(() -> MessengerServer.isRead(100, 3000, bobsChat));
        assertTrue(MessengerServer.isRead(100, 3000, bobsChat));
        waitFor(() -> shadowOf(notifications()).getNotification(3000) == null);
        assertNull(shadowOf(notifications()).getNotification(3000));

        // answered from the next one: alice's chat in the room
        chatPush("1", "Lunch at noon?", bobsChat);
        // Action 1 carries the typed reply; room 3000's last chat must become it, sent as member
        // 100.
        act(shadowOf(notifications()).getNotification(3000), 1, "Yes, see you");
        waitFor(() -> MessengerServer.lastChat(3000).optString("Contents").equals("Yes, see you"));
        assertEquals("Yes, see you", MessengerServer.lastChat(3000).optString("Contents"));
        assertEquals(100, MessengerServer.lastChat(3000).optLong("MemberKey"));
    }

    @Test
    public void aMessageIsAnsweredToAllAndReadFromItsNotification() throws Exception {
        startServer(c -> {
            try {
                // Receivers 100 and 102 give reply-to-all someone beyond the sender 101 to reach;
                // the JSONException is rethrown unchecked so the lambda declares none.
                c.getJSONArray("Messages").getJSONObject(0).put("ReceiveMembers", new org.json.JSONArray("[100, 102]"));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        leave(loginToMain());
        // The server lists messages from 101 to 100 as "key:text" strings, so the part before the
        // first colon is the key.
        long key = Long.parseLong(MessengerServer.messages(101, 100).get(0).split(":")[0]);

        deliver("CompanyKey", "1", "MemberKey", "100", "PushType", "0", "Title", "Bob Lee", "Body", "The report is ready",
                "Badge", "1", "SendMemberKey", "101", "MessageKey", String.valueOf(key), "MessageType", "0",
                "NotiRead", "true", "NotiReply", "true", "NotiReplyAll", "true");
        // The cast applies before the remainder: key 4321 gives id 4321, and key 123456 would give
        // 3456.
        Notification n = shadowOf(notifications()).getNotification((int) key % 10000);
        // NotiRead, NotiReply and NotiReplyAll give three actions: read, reply and reply to all.
        assertEquals(3, n.actions.length);
        act(n, 2, "Thanks, both of you");
        // Waits for 102's copy, then checks that both the sender and the other receiver got the
        // reply.
        waitFor(() -> MessengerServer.messages(100, 102).size() == 1);
        assertTrue(MessengerServer.messages(100, 101).get(0).endsWith(":Thanks, both of you"));
        assertTrue(MessengerServer.messages(100, 102).get(0).endsWith(":Thanks, both of you"));

        // For messages, the read check takes 0 in the room key's place.
        assertFalse(MessengerServer.isRead(100, 0, key));
        act(n, 0, null);
        waitFor(() -> MessengerServer.isRead(100, 0, key));
        assertTrue(MessengerServer.isRead(100, 0, key));
    }

    // ---------------------------------------------------------------------------------------------
    // 4. push token refresh

    @Test
    public void aRefreshedTokenReachesTheServer() throws Exception {
        startServer(c -> { });
        // Unlike the other tests, the main screen is not left.
        loginToMain();
        // Waits until the server has counted one request 1006 before the refresh starts.
        waitFor(() -> MessengerServer.requests(1006) == 1);

        // The host's token-refresh action, with the new token in the "token" extra; the server
        // must end up holding it for member 100.
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").putExtra("token", "token-from-host-1");
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        waitFor(() -> "token-from-host-1".equals(MessengerServer.pushToken(100)));
        assertEquals("token-from-host-1", MessengerServer.pushToken(100));
    }

    // ---------------------------------------------------------------------------------------------
    // 7. diagnostic log upload, the crash reporter's user

    @Test
    public void aPushWithoutItsRoomIsLoggedToTheServerAndTheCrashReporterKnowsTheUser() throws Exception {
        // the host's crash reporter, one context for the whole app as on a device
        Sentry.setStoredClient(new SentryClient(new NoopConnection(), new SingletonContextManager()));
        // A single context for the whole app, so logging in must leave user id "alice" on the
        // stored client's context.
        startServer(c -> { });
        leave(loginToMain());
        assertEquals("alice", Sentry.getStoredClient().getContext().getUser().getId());

        // A chat push (PushType 1) without a RoomKey has no room to notify. Instead, a log must
        // reach the server with the session's company and member, Device "Android", and text
        // starting "Push RoomKey is Null".
        deliver("CompanyKey", "1", "MemberKey", "100", "PushType", "1", "Title", "Bob Lee", "Body", "Where?", "Badge", "1");
        waitFor(() -> !MessengerServer.logs().isEmpty());
        Map<String, String> log = MessengerServer.logs().get(0);
        assertEquals("1", log.get("CompanyKey"));
        assertEquals("100", log.get("MemberKey"));
        assertEquals("Android", log.get("Device"));
        assertTrue(log.get("Data").startsWith("Push RoomKey is Null"));
    }

    // ---------------------------------------------------------------------------------------------
    // 5. live server pushes

    @Test
    public void aNoticePostedWhileLoggedInAlertsAndBadgesTheMoreTab() throws Exception {
        // With the seed notices removed, the badge starts hidden.
        startServer(c -> c.remove("Notices"));
        ActivityController<MainAct> main = loginToMain();
        waitFor(() -> MessengerServer.requests(1006) == 1);
        // noticeBadge lays out the list again on each call, so polling it sees rows rebuilt after
        // the change.
        View badge = noticeBadge(main.get());
        assertEquals(View.GONE, badge.getVisibility());

        // A notice for company 1 arrives while the main screen is open; it must show the badge and
        // a toast whose tvText is the title.
        MessengerServer.postNotice(1, "Office closed Friday", "The office is closed on Friday.");
        waitFor(() -> noticeBadge(main.get()).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noticeBadge(main.get()).getVisibility());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        TextView alert = ShadowToast.getLatestToast().getView().findViewById(R.id.tvText);
        assertEquals("Office closed Friday", alert.getText().toString());
    }

    @Test
    public void aNoticeDeletedWhileListedLeavesTheList() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loginToMain();
        waitFor(() -> MessengerServer.requests(1006) == 1);
        // Called for its side effect, which stores the notice row in noticeButton.
        noticeBadge(main.get());
        noticeButton.performClick();
        NoticeAct notices = open(NoticeAct.class, started(NoticeAct.class));
        RecyclerView list = notices.findViewById(R.id.lvNoticeList);
        waitFor(() -> texts(list).contains("Welcome"));
        assertTrue(texts(list).contains("Welcome"));

        // Removing the notice on the server must take it off the list while the screen stays open.
        MessengerServer.removeNotice(1, "Welcome");
        waitFor(() -> !texts(list).contains("Welcome"));
        // The message part prints the list's texts if the check fails.
        assertFalse(texts(list).toString(), texts(list).contains("Welcome"));
    }

    /** The More tab's notice button, as noticeBadge last found it. */
    private static View noticeButton;

    /** The More tab's notice button's "new" mark. */
    private static View noticeBadge(MainAct main) {
        idle(1);
        for (androidx.fragment.app.Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof EtcFragment) {
                // The More tab's menu list.
                RecyclerView list = page.getView().findViewById(R.id.recycler_view);
                // A RecyclerView creates and binds rows only when laid out, so it gets a fixed,
                // exact 2000 by 4000 pass first.
                list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 2000, 4000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView title = list.getChildAt(i).findViewById(R.id.titleText);
                    // Rows are matched by their shown title, not by position.
                    if (title != null && title.getText().toString().equals(main.getString(R.string.Etc_Menu_Notice))) {
                        noticeButton = list.getChildAt(i).findViewById(R.id.itemLayout);
                        return list.getChildAt(i).findViewById(R.id.newBadge);
                    }
                }
            }
        }
        // Null when no EtcFragment is attached or no row shows the notice title; a caller's
        // getVisibility then fails.
        return null;
    }
}
