/*
 * Tests the session jobs LoginAct starts, using the ServerTestBase helpers. Each test starts the
 * server with a callback that can edit the company JSON before it is served, logs in, and then
 * checks the intents started, the SessionState statics, dialogs, toasts and
 * MessengerServer.requests(code), which counts the requests of that code a server has received
 * since it started. The sections cover automatic login, forced logout, the lock PIN and
 * fingerprint path, a password change the server demands, and the notice and version checks done
 * at login.
 */
package com.pelvomex.officemessenger.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ajalt.reprint.module.marshmallow.MarshmallowReprintModule;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ServerTestBase;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.ui.lock.LockAct;
import com.pelvomex.officemessenger.ui.main.MainAct;
import com.pelvomex.officemessenger.ui.main.notice.popup.NoticePopupAct;
import com.pelvomex.officemessenger.ui.main.setting.SettingAct;

import app.common.HttpRequests;
import app.crypto.HashUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The session jobs from LoginAct, against the stand-in server: auto-login, forced logout, lock, password change, notices. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest extends ServerTestBase {
    // ---------------------------------------------------------------------------------------------
    // 2. auto-login

    @Test
    public void aSavedSessionLogsInByItself() throws Exception {
        // an ID with a plus, as e-mail style IDs have: the form sends it encoded
        startServer(c -> {
            // A JSON error is rethrown unchecked so the test fails at setup instead of running on
            // altered data.
            try {
                // The first member of the data file is given the ID alice+ops in place of its own.
                c.getJSONArray("Members").getJSONObject(0).put("MemberID", "alice+ops");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // One typed login reaches the main screen, which is then left, so a session is saved.
        leave(loginToMain("alice+ops", "alice-pw"));

        // a notification opens LoginAct again: nothing typed
        open(LoginAct.class, new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        // Opening LoginAct with nothing typed still starts MainAct, so the saved ID with its plus
        // sign logs in again.
        assertNotNull(started(MainAct.class));
        // Two code-1002 requests: one from the typed login and one from the reopened LoginAct.
        assertEquals(2, MessengerServer.requests(1002));
    }

    @Test
    public void aPausedScreenLogsInAgainOnResume() throws Exception {
        // An empty callback serves the data file unchanged.
        startServer(c -> { });
        ActivityController<MainAct> main = loginToMain();
        // The first code-1006 request marks the login as complete before the screen is left.
        waitFor(() -> MessengerServer.requests(1006) == 1);
        leave(main);

        // Restarting and resuming the same controller brings the screen back from the background.
        // Both counters reaching 2 show a full second round of requests.
        main.start().resume();
        waitFor(() -> MessengerServer.requests(1006) == 2);
        assertEquals(2, MessengerServer.requests(1002));
        assertEquals(2, MessengerServer.requests(1006));
    }

    @Test
    public void aLostConnectionIsRetried() throws Exception {
        startServer(c -> { });
        loginToMain();
        waitFor(() -> MessengerServer.requests(1006) == 1);

        // the server goes away and comes back on the same ports: a fresh store that has seen no request
        MessengerServer.stop();
        // Six seconds of main-looper time pass while no server listens, so any attempts the client
        // makes in that time fail.
        idle(6);
        // The same ports and data file are used, so the client's stored address still reaches the
        // new server.
        MessengerServer.start(ports.http, ports.chat, ports.file, dataFile);
        waitFor(() -> MessengerServer.requests(1006) == 1);
        // The new server counts from zero, so 1 and 1 mean the client sent one of each on its own
        // after the restart.
        assertEquals(1, MessengerServer.requests(1002));
        assertEquals(1, MessengerServer.requests(1006));
    }

    // ---------------------------------------------------------------------------------------------
    // 3. forced logout

    @Test
    public void aPasswordChangedElsewhereLogsOutWithTheReason() throws Exception {
        startServer(c -> { });
        loginToMain();
        waitFor(() -> MessengerServer.requests(1006) == 1);

        // another device of alice's changes her password
        String form = "CompanyCode=pelvomex&MemberID=alice&Password=" + HashUtil.sha256Hex("Changed1!pw")
                + "&AESPassword=" + CryptoHelper.encryptStringWithDefaultKey("Changed1!pw");
        // The form is posted straight to the API, off the UI, as another device would post it; the
        // reply must contain true.
        assertTrue(HttpRequests.postForm(OMMan.getAppContext(), PathConfig.apiBaseUrl, "/api/member/changepassword", form)
                .contains("true"));

        // The change reaches the logged-in client, which starts LoginAct with logout result 4; -1
        // would mean the extra is missing.
        Intent login = started(LoginAct.class);
        assertNotNull(login);
        assertEquals(4, login.getIntExtra(ExtraKey.LOGOUT_RESULT.name(), -1));
        // The saved password is cleared, so no automatic login can follow.
        assertEquals("", SessionState.getPassword());
        LoginAct act = open(LoginAct.class, login);
        // The reopened LoginAct explains the reason with the password-changed text and keeps the
        // ID in its field.
        assertEquals(act.getString(R.string.login_fail_password_change), dialogText());
        assertEquals("alice", text(act, R.id.etUserName));
    }

    @Test
    public void logOutFromSettings() throws Exception {
        startServer(c -> { });
        loginToMain();
        waitFor(() -> MessengerServer.requests(1006) == 1);
        // SettingAct is opened over the session, and its shadow is marked as not being the task
        // root, as when it sits above MainAct.
        SettingAct settings = open(SettingAct.class, new Intent(RuntimeEnvironment.getApplication(), SettingAct.class));
        shadowOf(settings).setIsTaskRoot(false);

        RecyclerView list = settings.findViewById(R.id.recycleView);
        // Measuring and laying out at 1000 by 20000 px binds every row.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // last row must be bound before it can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        // The last row of the settings list is the one this test uses to log out.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();

        Intent login = started(LoginAct.class);
        assertNotNull(login);
        // Logging out sends one code-9001 request and clears the saved password.
        assertEquals(1, MessengerServer.requests(9001));
        assertEquals("", SessionState.getPassword());
        LoginAct act = open(LoginAct.class, login);
        assertEquals("alice", text(act, R.id.etUserName));
        // logged out, it stays at the login form
        idle(3);
        // getNextStartedActivity consumes each intent, so the loop drains every screen started so
        // far and none may be MainAct.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainAct.class.getName(), next.getComponent().getClassName());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // 4. lock

    /** Alice logs in once and stores a PIN; the app goes to the background; a new LoginAct logs in by itself. */
    private LoginAct loginWithPin() throws Exception {
        // loginWithPin runs a login, stores PIN 1234 and destroys MainAct. After three seconds of
        // looper time it opens a fresh LoginAct, which logs in from the saved session.
        startServer(c -> { });
        ActivityController<MainAct> main = loginToMain();
        ChatHelper.setLockPassword("1234");
        main.pause().stop().destroy();
        idle(3);
        return open(LoginAct.class, new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
    }

    @Test
    public void theLockPinIsAskedAfterLoginAndAWrongOneRefused() throws Exception {
        // After the automatic login, LoginAct starts LockAct before the main screen.
        LoginAct act = loginWithPin();
        Intent lockIntent = started(LockAct.class);
        assertNotNull(lockIntent);
        LockAct lock = open(LockAct.class, lockIntent);
        // A wrong PIN sets the failure text and leaves the lock screen open.
        press(lock, "1111");
        assertEquals(lock.getString(R.string.Lock_Title_Setting_Fail), text(lock, R.id.tvLockMessage));
        assertFalse(lock.isFinishing());

        press(lock, "1234");
        // The right PIN finishes LockAct with RESULT_OK.
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // Robolectric does not pass a finished activity's result to its caller by itself, so the
        // result is delivered to LoginAct here. That result is what starts MainAct.
        shadowOf(act).receiveResult(lockIntent, Activity.RESULT_OK, null);
        assertNotNull(started(MainAct.class));
    }

    @Test
    public void theFingerprintPathReportsTheReadersAnswer() throws Exception {
        // Set before the login so the lock screen, when it is built, takes the fingerprint path.
        SessionState.hidden = true; // the settings' fingerprint switch
        LoginAct act = loginWithPin();
        Intent lockIntent = started(LockAct.class);
        assertNotNull(lockIntent);

        // The reader module is configured before each LockAct is built; the refused and accepted
        // runs differ only in the third argument.
        MarshmallowReprintModule.setReader(true, true, false);
        LockAct refused = open(LockAct.class, lockIntent);
        assertEquals(refused.getString(R.string.Lock_Title_Lock_Finger_Fail), text(refused, R.id.tvLockMessage));
        assertFalse(refused.isFinishing());

        MarshmallowReprintModule.setReader(true, true, true);
        // A copy of the intent builds a second, separate LockAct with the new reader answer.
        LockAct accepted = open(LockAct.class, new Intent(lockIntent));
        assertTrue(accepted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());
        shadowOf(act).receiveResult(lockIntent, Activity.RESULT_OK, null);
        assertNotNull(started(MainAct.class));
        // Both values are static and outlive this test, so they are put back at its end.
        MarshmallowReprintModule.setReader(false, false, false);
        SessionState.hidden = false;
    }

    // ---------------------------------------------------------------------------------------------
    // 5. password change demanded by the server

    @Test
    public void aDemandedPasswordChangeThenTheNewPasswordLogsIn() throws Exception {
        startServer(c -> {
            try {
                // Dave, key 103, is added with ResetPassword set, so the server answers his login
                // with a demand to change the password.
                c.getJSONArray("Members").put(new JSONObject().put("MemberKey", 103).put("MemberID", "dave")
                        .put("Password", "dave-pw").put("MemberName", "Dave Choi").put("ResetPassword", true));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        LoginAct act = typeAndLogin("dave", "dave-pw");
        assertEquals(act.getString(R.string.password_change_login_fail), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();

        Intent change = started(PasswordChangeAct.class);
        assertNotNull(change);
        PasswordChangeAct changeAct = open(PasswordChangeAct.class, change);
        ((EditText) changeAct.findViewById(R.id.titleEdit)).setText("dave-pw");
        ((EditText) changeAct.findViewById(R.id.contentEdit)).setText("Newpass1!x");
        ((EditText) changeAct.findViewById(R.id.recipientEdit)).setText("Newpass1!x");
        changeAct.findViewById(R.id.saveButton).performClick();
        assertEquals(changeAct.getString(R.string.password_change_complete), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changeAct.isFinishing());

        // The old password was replaced on the server, so logging in with the new one reaches
        // MainAct.
        typeAndLogin("dave", "Newpass1!x");
        assertNotNull(started(MainAct.class));
    }

    @Test
    public void eachPasswordChangeRefusalShowsItsOwnText() throws Exception {
        startServer(c -> { });
        // The extras supply the company, ID and current password that LoginAct would otherwise
        // pass to this screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordChangeAct.class)
                .putExtra(ExtraKey.COMPANY_CODE.name(), "pelvomex").putExtra(ExtraKey.ID.name(), "alice")
                .putExtra(ExtraKey.PASSWORD.name(), "alice-pw");
        PasswordChangeAct act = open(PasswordChangeAct.class, intent);
        // current, new, again: what the toast must say
        String[][] cases = {
                {"", "Newpass1!x", "Newpass1!x", "Fill in every"},
                {"wrong-pw", "Newpass1!x", "Newpass1!x", "current password is wrong"},
                {"alice-pw", "Newpass1!x", "Newpass1!y", "do not match"},
                {"alice-pw", "alice-pw", "alice-pw", "differ from the current"},
                {"alice-pw", "short", "short", "9 to 16"},
        };
        // Each case fills the three fields, saves, and gives the toast one second. The toast text
        // doubles as the assertion message, so a failure shows what was said instead.
        for (String[] c : cases) {
            ((EditText) act.findViewById(R.id.titleEdit)).setText(c[0]);
            ((EditText) act.findViewById(R.id.contentEdit)).setText(c[1]);
            ((EditText) act.findViewById(R.id.recipientEdit)).setText(c[2]);
            act.findViewById(R.id.saveButton).performClick();
            idle(1);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(c[3]));
        }
        // nothing reached the server: the old password still logs in
        typeAndLogin("alice", "alice-pw");
        assertNotNull(started(MainAct.class));
    }

    // ---------------------------------------------------------------------------------------------
    // 6. login notice and updates

    @Test
    public void theLoginNoticePopsUpAndALowVersionIsTold() throws Exception {
        startServer(c -> {
            try {
                // LatestVersion and MinVersion are read from the company JSON; here only the
                // latest is raised, along with a download URL and a notice with a title and HTML
                // contents.
                c.put("LatestVersion", "9.0").put("DownloadURL", "http://127.0.0.1/app.apk")
                        .put("NoticePopup", new JSONObject().put("Title", "Moving day").put("Contents", "<p>We move on Friday</p>"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        typeAndLogin("alice", "alice-pw");

        // started() with two classes returns one intent per class, in argument order.
        Intent[] screens = started(NoticePopupAct.class, MainAct.class);
        assertNotNull(screens[0]);
        // The popup screen receives the notice's title in an extra.
        assertEquals("Moving day", screens[0].getStringExtra(ExtraKey.POPUP_TITLE.name()));
        assertNotNull(screens[1]);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 100 is posted, while login still reaches MainAct.
        assertNotNull(shadowOf(notifications).getNotification(100));
    }

    @Test
    public void aForcedUpdateRefusesTheLogin() throws Exception {
        startServer(c -> {
            try {
                // Raising MinVersion instead makes the update mandatory.
                c.put("MinVersion", "9.0").put("DownloadURL", "http://127.0.0.1/app.apk");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        typeAndLogin("alice", "alice-pw");

        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The refusal is shown as a toast that mentions an update, and the same notification with
        // id 100 is posted.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("update"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(100));
        // No code-1002 request reaches the server, so the login is stopped on the client before it
        // is sent.
        assertEquals(0, MessengerServer.requests(1002));
    }
}
