package com.pelvomex.officemessenger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvomex.officemessenger.base.BaseActivity;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.SettingsStore;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.sync.MessageDispatcher;
import com.pelvomex.officemessenger.ui.login.LoginAct;
import com.pelvomex.officemessenger.ui.login.LoginTask;
import com.pelvomex.officemessenger.ui.main.MainAct;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertNotNull;

/** Tests that run the program from LoginAct against the stand-in server (stubs/server), as a user would. */
public abstract class ServerTestBase {
    protected MessengerServer.Ports ports;
    protected String dataFile;
    protected final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void reset() {
        SessionState.setCompanyCode("");
        SessionState.setMemberId("");
        SessionState.setPassword("");
        SettingsStore.setAgreement(true);
        BaseActivity.wasPaused = false;
        BaseActivity.sessionExpired = false;
        // a login still running when the last test ended never reported back (its looper was reset)
        LoginTask.loginInProgress = false;
        // FileProvider keeps the roots it read in a static cache; each test has other folders, as a new process would
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** The stand-in on free ports, its company changed by the test first. */
    protected void startServer(Consumer<JSONObject> company) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        company.accept(data.getJSONArray("Companies").getJSONObject(0));
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        dataFile = file.getPath();
        ports = MessengerServer.start(dataFile);
        // as om.api.host=127.0.0.1:PORT and om.api.scheme=http set them
        PathConfig.apiHost = "127.0.0.1:" + ports.http;
        PathConfig.apiBaseUrlHttp = "http://" + PathConfig.apiHost;
        PathConfig.apiBaseUrl = PathConfig.apiBaseUrlHttp;
    }

    @After
    public void stop() {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        MessageDispatcher.getInstance().release();
        idle(3);
        MessengerServer.stop();
    }

    protected <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    protected static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits in real time, the main looper's clock keeping pace (the program's retries are delayed messages). */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The screens the program starts next, one of each class asked for, in any order; null for one not started within the wait. */
    protected static Intent[] started(Class<?>... types) throws InterruptedException {
        Intent[] found = new Intent[types.length];
        waitFor(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                for (int i = 0; i < types.length; i++) {
                    if (found[i] == null && next.getComponent() != null && next.getComponent().getClassName().equals(types[i].getName())) {
                        found[i] = next;
                    }
                }
            }
            return !java.util.Arrays.asList(found).contains(null);
        });
        return found;
    }

    protected static Intent started(Class<?> type) throws InterruptedException {
        return started(new Class<?>[] {type})[0];
    }

    protected LoginAct typeAndLogin(String id, String password) {
        LoginAct act = open(LoginAct.class, new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        idle(3); // the form shows after the start-up wait
        ((EditText) act.findViewById(R.id.etCompanyCode)).setText("pelvomex");
        ((EditText) act.findViewById(R.id.etUserName)).setText(id);
        ((EditText) act.findViewById(R.id.etPassword)).setText(password);
        act.findViewById(R.id.btnLogin).performClick();
        return act;
    }

    /** Logs alice in through LoginAct and opens the main screen it starts. */
    protected ActivityController<MainAct> loginToMain() throws Exception {
        return loginToMain("alice", "alice-pw");
    }

    /** Logs a member in through LoginAct and opens the main screen it starts. */
    protected ActivityController<MainAct> loginToMain(String id, String password) throws Exception {
        typeAndLogin(id, password);
        Intent main = started(MainAct.class);
        assertNotNull(main);
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class, main).setup();
        opened.add(controller);
        return controller;
    }

    /** The app goes to the background: the main screen is paused and the session closes after 2 s. */
    protected static void leave(ActivityController<MainAct> main) {
        main.pause().stop();
        idle(3);
    }

    protected static String dialogText() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    protected static void press(Activity lock, String digits) {
        for (char digit : digits.toCharArray()) {
            int id = lock.getResources().getIdentifier("btnNum" + digit, "id", lock.getPackageName());
            lock.findViewById(id).performClick();
        }
    }

    /** Taps what a user taps to reach a text: the nearest view holding it that takes clicks (a tab, a menu row). */
    protected static void tap(android.view.View root, String text) {
        android.view.View view = find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners() && !view.isClickable()) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
        idle(1);
    }

    /** The first shown view under root whose text is the one given. */
    protected static android.view.View find(android.view.View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown under root, in layout order. */
    protected static List<String> texts(android.view.View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView && root.isShown()) {
            out.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            out.addAll(texts(((android.view.ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** The texts of each row the room's list shows. */
    protected static List<String> rows(com.pelvomex.officemessenger.ui.main.chat.ChatAct chat) {
        android.widget.ListView list = chat.findViewById(R.id.lvChatList);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(joinedTexts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /** The texts shown under view, joined by "|". */
    protected static String joinedTexts(android.view.View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == android.view.View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup && view.getVisibility() == android.view.View.VISIBLE) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String t = joinedTexts(((android.view.ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) out.append(out.length() > 0 ? "|" : "").append(t);
            }
        }
        return out.toString();
    }
}
