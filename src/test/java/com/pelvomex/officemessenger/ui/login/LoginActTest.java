/*
 * Drives LoginAct in Robolectric against a local MessengerServer loaded from a JSON data file.
 * start() resets the static session fields and the agreement flag, grants the storage and
 * phone-state permissions and builds the activity. Every screen a test builds goes through open(),
 * so stop() can pause, stop and destroy each one before it releases the dispatcher, drains the
 * main looper and stops the server. The tests type credentials, tap through the agreement panel
 * and then check the started intent, a dialog's message or which field holds focus, polling with
 * waitFor() while background replies arrive.
 */
package com.pelvomex.officemessenger.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.SettingsStore;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.sync.MessageDispatcher;
import com.pelvomex.officemessenger.ui.main.MainAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The start: LoginAct, the manifest's launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActTest {
    /**
     * The LoginAct built in start(); type() fills its fields and clicks its login button.
     */
    private LoginAct act;
    /** Every screen a test opens; closed after it, so none stays subscribed to the program's events. */
    private final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    @Before
    public void start() throws Exception {
        // The data file seeds the server; its returned HTTP port is joined into apiBaseUrl so the
        // client's API calls reach this server. This must happen before the activity is built
        // below.
        MessengerServer.Ports ports = MessengerServer.start("stubs/server/data.json");
        PathConfig.apiBaseUrl = "http://127.0.0.1:" + ports.http;
        // first use: no saved session and no agreement yet (both are kept in statics across tests)
        SessionState.setCompanyCode("");
        SessionState.setMemberId("");
        SessionState.setPassword("");
        // With the agreement unset, the first login attempt shows the agreement panel, which the
        // tests then tap through.
        SettingsStore.setAgreement(false);
        Application app = RuntimeEnvironment.getApplication();
        // The shadow application grants these up front, so the activity's permission checks for
        // them pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // setup() takes the activity through create, start, resume and visible; it is registered
        // through open() so stop() tears it down too.
        act = open(Robolectric.buildActivity(LoginAct.class).setup()).get();
    }

    /**
     * Records the controller for teardown and hands the same object back, so a call can wrap a
     * builder chain as in start().
     */
    private <T extends ActivityController<?>> T open(T controller) {
        opened.add(controller);
        return controller;
    }

    @After
    public void stop() {
        // Each screen runs the rest of its lifecycle in order, from pause through destroy.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        // The dispatcher comes from getInstance(), so its state would carry into the next test
        // unless it is released here.
        MessageDispatcher.getInstance().release();
        // Advances the main looper by three seconds and runs the tasks that come due, including
        // any that teardown posted, before the server goes away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MessengerServer.stop();
    }

    /**
     * Sets the three fields and clicks login at once. The result arrives later, so callers wait or
     * check state right afterwards.
     */
    private void type(String company, String id, String password) {
        ((EditText) act.findViewById(R.id.etCompanyCode)).setText(company);
        ((EditText) act.findViewById(R.id.etUserName)).setText(id);
        ((EditText) act.findViewById(R.id.etPassword)).setText(password);
        act.findViewById(R.id.btnLogin).performClick();
    }

    /**
     * Polls up to 300 times with a 100 ms sleep each, about 30 s at most. Between sleeps it runs
     * the main looper's pending tasks so callbacks posted from network threads take effect. On
     * timeout it returns quietly and the caller's assertion reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * peek does not consume the intent, so waitFor() and the assertion that follows both see the
     * same one.
     */
    private static Intent startedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    @Test
    public void loginAfterTheAgreementOpensTheMainScreen() throws Exception {
        type("pelvomex", "alice", "alice-pw");
        View panel = act.findViewById(R.id.confirmButton);
        // With no agreement stored, the login click shows the panel that holds the confirm button,
        // so the panel must be visible before it is tapped.
        assertEquals(View.VISIBLE, ((View) panel.getParent()).getVisibility());
        // Confirming the agreement is what sends the login on.
        panel.performClick();

        waitFor(() -> startedActivity() != null);
        Intent main = startedActivity();
        assertNotNull(main);
        assertEquals(MainAct.class.getName(), main.getComponent().getClassName());

        // MainAct is built from the intent LoginAct started, so it gets the same extras.
        MainAct mainAct = open(Robolectric.buildActivity(MainAct.class, main).setup()).get();
        TabLayout tabs = mainAct.findViewById(R.id.tabLayout);
        // A successful login yields a main screen with five tabs.
        assertEquals(5, tabs.getTabCount());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndTheAgreementIsAskedOnce() throws Exception {
        type("pelvomex", "alice", "wrong");
        // Passing the agreement sends the wrong password to the server, which refuses it.
        act.findViewById(R.id.confirmButton).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        // The dialog's standard message view must show the app's wrong-password text.
        assertEquals(act.getString(R.string.login_fail_password_fail), message.getText().toString());

        dialog.dismiss();
        type("pelvomex", "alice", "wrong");
        // A second attempt no longer shows the agreement panel: the agreement given once is
        // remembered, even after a failed login.
        assertEquals(View.GONE, ((View) act.findViewById(R.id.confirmButton).getParent()).getVisibility());
    }

    @Test
    public void anEmptyFieldTakesTheFocus() {
        // An empty ID moves focus to the ID field. The next call then checks that an empty
        // password moves it to the password field.
        type("pelvomex", "", "alice-pw");
        assertTrue(act.findViewById(R.id.etUserName).isFocused());
        type("pelvomex", "alice", "");
        assertTrue(act.findViewById(R.id.etPassword).isFocused());
    }
}
