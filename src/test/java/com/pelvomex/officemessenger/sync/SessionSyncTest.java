/*
 * Runs LoginTask and MessageDispatcher against a MessengerServer that is started on local ports
 * from a JSON data file. Results are then read from SessionState, ChatHelper and ProjectCache.
 * Before each test, a fresh server starts and PathConfig's base URLs are pointed at its HTTP port.
 * After each test, the dispatcher is released and the main looper is drained, and only then does
 * the server stop. Work completes on background threads and the main looper, so the tests poll
 * with waitFor instead of asserting at once.
 */
package com.pelvomex.officemessenger.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.constants.PresenceStatus;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.ui.login.LoginTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login and the session sync against the stand-in server, through the program's own classes. */
@RunWith(RobolectricTestRunner.class)
public class SessionSyncTest {

    /**
     * The http port backs the API URLs; the file port is compared with the one the session keeps
     * after login.
     */
    private MessengerServer.Ports ports;

    @Before
    public void startServer() throws Exception {
        ports = MessengerServer.start("stubs/server/data.json");
        PathConfig.apiBaseUrl = "http://127.0.0.1:" + ports.http;
        // Both URL fields point at the same local HTTP port.
        PathConfig.apiBaseUrlHttp = PathConfig.apiBaseUrl;
    }

    @After
    public void stopServer() {
        // release runs before the three-second idle, so callbacks it posts are drained while the
        // server still answers.
        MessageDispatcher.getInstance().release();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        MessengerServer.stop();
    }

    static LoginTask.LoginResult login(String company, String id, String password) throws Exception {
        // A one-element array lets the lambda store the result, since a lambda may only capture
        // effectively final locals.
        LoginTask.LoginResult[] out = new LoginTask.LoginResult[1];
        // get() blocks until the background part ends; idle() then runs whatever was posted to the
        // main looper before out[0] is read.
        new LoginTask(company, id, password, r -> out[0] = r, false, false).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times at 100 ms each, about 30 seconds, idling the main looper every
        // round. It returns quietly on timeout, so callers assert afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginThenSessionSyncsMembersAndRooms() throws Exception {
        assertTrue(login("pelvomex", "alice", "alice-pw").success);

        MessageDispatcher.getInstance().startSession();
        // Waits until the session's member key, room 3000 and the member count reach the values
        // the test expects from the server's data.
        waitFor(() -> SessionState.getMemberKey() == 100 && ChatHelper.isRoomAvailable(3000)
                && ChatHelper.getMembers().size() == 3);

        assertEquals(1, SessionState.getCompanyKey());
        assertEquals(100, SessionState.getMemberKey());
        assertEquals(3, ChatHelper.getMembers().size());
        assertTrue(ChatHelper.isRoomAvailable(3000));
        assertTrue(ChatHelper.isRoomAvailable(3001));
        // the message lists' unread count leaves the file server's port (kept by LoginTask) alone
        waitFor(() -> !SessionState.getHistoryItems().isEmpty());
        assertEquals(ports.file, SessionState.getFileServerPort());
    }

    static void syncedSession() throws Exception {
        assertTrue(login("pelvomex", "alice", "alice-pw").success);
        // The count of 1006 requests is taken before startSession, so the wait ends only once a
        // new one has reached the server.
        int done = MessengerServer.requests(1006);
        MessageDispatcher.getInstance().startSession();
        waitFor(() -> MessengerServer.requests(1006) > done);
    }

    @Test
    public void replyWithNonZeroStatusIsDropped() throws Exception {
        syncedSession();
        // Two 2901 replies are sent. The first carries status 1 and must leave member 101 alone;
        // the second carries status 0 and must set member 102 to PC.
        MessengerServer.send(100, 2901, 1, new JSONObject().put("MemberKey", 101).put("State", "PC"));
        MessengerServer.send(100, 2901, 0, new JSONObject().put("MemberKey", 102).put("State", "PC"));
        waitFor(() -> ProjectCache.getMember(102).getState() == PresenceStatus.PC);

        assertEquals(PresenceStatus.PC, ProjectCache.getMember(102).getState());
        // Member 101 is still Logout, which shows the status-1 reply changed nothing.
        assertEquals(PresenceStatus.Logout, ProjectCache.getMember(101).getState());
    }

    @Test
    public void noSecondRequestOnceVersionsMatch() throws Exception {
        syncedSession();
        int organization = MessengerServer.requests(2000);
        int rooms = MessengerServer.requests(3000);
        int roomMembers = MessengerServer.requests(3001);
        // The first session must have requested each list at least once, or the equalities below
        // would prove nothing.
        assertTrue(organization > 0 && rooms > 0 && roomMembers > 0);

        MessageDispatcher.getInstance().release();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        MessageDispatcher.getInstance().startSession();
        // This session's 1006 request is the second in total, so the wait ends once it has landed.
        waitFor(() -> MessengerServer.requests(1006) == 2);

        assertEquals(2, MessengerServer.requests(1006));
        // Unchanged counts show that the second session asked for none of the lists again.
        assertEquals(organization, MessengerServer.requests(2000));
        assertEquals(rooms, MessengerServer.requests(3000));
        assertEquals(roomMembers, MessengerServer.requests(3001));
    }

    @Test
    public void wrongPasswordIsTheFailureLoginTaskReports() throws Exception {
        LoginTask.LoginResult r = login("pelvomex", "alice", "wrong");
        assertFalse(r.success);
        // 4 is the error type the test expects LoginTask to report for a wrong password.
        assertEquals(4, r.errorType);
    }
}
