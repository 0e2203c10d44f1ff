/*
 * Drives the settings screen through Robolectric against a chat server the test starts itself.
 * Each test calls loginToSettings, which starts the server with a hook that edits the company
 * data, logs alice in, waits for her login sync and opens the settings from the main screen's
 * menu. Tests then tap list rows by the text they show (tap, row, findStarting), build each screen
 * a tap started from its intent, and check the result in SettingsStore, ChatHelper, the server's
 * recorded requests and devices, or a later screen. When a started screen finishes, its result is
 * handed back by hand with receiveResult.
 */
package com.pelvomex.officemessenger.ui.main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AndroidUtils;

import com.google.android.material.tabs.TabLayout;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ServerTestBase;
import com.github.ajalt.reprint.module.marshmallow.MarshmallowReprintModule;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.constants.ThemeMode;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.SettingsStore;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.ui.main.MainAct;
import com.pelvomex.officemessenger.ui.lock.LockAct;
import com.pelvomex.officemessenger.ui.login.LoginAct;
import com.pelvomex.officemessenger.ui.main.chat.ChatAct;
import com.pelvomex.officemessenger.ui.main.etc.MoreTabJobsTest;
import com.pelvomex.officemessenger.ui.main.setting.cht_font.ChatFontInfoAct;
import com.pelvomex.officemessenger.ui.main.setting.etc.PrivacyProtectPolicyAct;
import com.pelvomex.officemessenger.ui.main.setting.etc.VersionAct;
import com.pelvomex.officemessenger.ui.main.setting.devices_manager.DeviceManagerAct;
import com.pelvomex.officemessenger.ui.main.setting.member_view.MemberViewAct;
import com.pelvomex.officemessenger.ui.main.setting.noti.NotiInfoAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings menu (More tab → settings) from LoginAct, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends ServerTestBase {
    /**
     * The main screen of the current login, set by loginToSettings. Tests click its menu to reopen
     * the settings and rebuild its More tab through it after a setting changes.
     */
    private ActivityController<MainAct> main;

    @Test
    public void theChosenChatFontSizeIsKeptAndAChatRoomShowsIt() throws Exception {
        SettingAct settings = loginToSettings(c -> { });
        tap(settings, R.string.Setting_Chat_Size_Info);
        // The tap only records that ChatFontInfoAct was started; open builds that screen from the
        // recorded intent so that its rows can be tapped in turn.
        ChatFontInfoAct font = open(ChatFontInfoAct.class, started(ChatFontInfoAct.class));
        tap(font, R.string.Setting_Chat_Size_Type3);

        // The room is opened directly by intent with a room key and a room type extra, not through
        // the chat list, so only the stored font choice links it to the settings.
        Intent room = new Intent(RuntimeEnvironment.getApplication(), ChatAct.class)
                .putExtra(ExtraKey.ROOM_KEY.name(), 3000L).putExtra(ExtraKey.ROOM_TYPE.name(), "NORMAL");
        ChatAct chat = open(ChatAct.class, room);
        // the room's input field is drawn in the chosen size (17sp)
        assertEquals(17f, ((TextView) chat.findViewById(R.id.etInputText)).getTextSize(), 0.01f);
    }

    @Test
    public void theOrientationLockIsKeptAndApplied() throws Exception {
        SettingAct settings = loginToSettings(c -> { });
        // System auto-rotation is turned on before the toggles. With it on, releasing the lock is
        // expected to give SENSOR rather than a fixed orientation.
        Settings.System.putInt(settings.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // The same row toggles the lock: the first tap locks to portrait and the second releases
        // it. Both the stored flag and the screen's requested orientation are checked, so a
        // setting that is stored but not applied, or applied but not stored, fails.
        tap(settings, R.string.Setting_Screen_Orientation_Info);
        assertTrue(SettingsStore.isScreenPortrait());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getRequestedOrientation());
        tap(settings, R.string.Setting_Screen_Orientation_Info);
        assertFalse(SettingsStore.isScreenPortrait());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, settings.getRequestedOrientation());
    }

    /**
     * Each dark-mode choice is kept, applied as the night mode and checked when the dialog opens again. The
     * settings row exists only where the WebView can force dark pages (Robolectric's cannot): the test calls
     * the handler the row calls. A new night mode recreates the screens, and a recreated screen restarts the
     * app's process (BaseActivity.onRestoreInstanceState), which would end the test's JVM: the open screens
     * take the change in place instead (as screens declaring uiMode changes do).
     */
    @Test
    public void eachDarkModeChoiceIsKeptAndApplied() throws Exception {
        // The uiMode flag is added for all three screens in the shadow package manager before the
        // login, so each of them is launched with it.
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        for (Class<?> screen : new Class<?>[] {LoginAct.class, MainAct.class, SettingAct.class}) {
            ActivityInfo info = packages.getActivityInfo(new android.content.ComponentName(RuntimeEnvironment.getApplication(), screen), 0);
            info.configChanges |= ActivityInfo.CONFIG_UI_MODE;
            shadowOf(packages).addOrUpdateActivity(info);
        }
        SettingAct settings = loginToSettings(c -> { });
        // The four arrays are parallel. Index i holds one choice's button, its check box, the
        // night mode the click should set and the ThemeMode it should store.
        int[] choices = {R.id.btnViewModeDark, R.id.btnViewModeLight, R.id.btnViewModeSystem};
        int[] checks = {R.id.chkViewModeDark, R.id.chkViewModeLight, R.id.chkViewModeSystem};
        int[] nightModes = {AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
        ThemeMode[] kept = {ThemeMode.DARK, ThemeMode.LIGHT, ThemeMode.SYSTEM};
        // The loop makes one pass more than there are choices. The last pass only reopens the
        // dialog to see the final choice checked, then breaks before it clicks anything.
        for (int i = 0; i <= choices.length; i++) {
            settings.showMessage(R.string.setting_view_dark_type, false);
            idle(1);
            // The dialog is looked up by its fragment tag once idle has let the fragment manager
            // commit it. Index (i + 2) % 3 picks the box of the previous choice: pass 0 gives 2,
            // the system box the app starts with; pass 1 gives 0 (dark); pass 3 gives 2 again, the
            // system choice clicked on pass 2.
            DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("darkMode");
            // the choice before (the system's at first) is checked
            assertTrue(((CompoundButton) dialog.getView().findViewById(checks[(i + 2) % 3])).isChecked());
            if (i == choices.length) {
                break;
            }
            // A click on the choice's button, not on its check box, is what stores the choice and
            // applies it.
            dialog.getView().findViewById(choices[i]).performClick();
            idle(1);
            assertEquals(kept[i], SettingsStore.getDarkModeType());
            // AppCompatDelegate's default night mode is global to the process, so it shows what
            // was applied and not only what was stored.
            assertEquals(nightModes[i], AppCompatDelegate.getDefaultNightMode());
        }
    }

    @Test
    public void aLockPinIsSetChangedAndTurnedOffAndTheFingerprintSwitchKept() throws Exception {
        // A reader with hardware and a registered fingerprint is needed for the fingerprint switch
        // to turn on. Its fields are static, so the test's last line puts back a reader with
        // neither for the tests that follow.
        MarshmallowReprintModule.setReader(true, true, false);
        SettingAct settings = loginToSettings(c -> { });
        tap(settings, R.string.Setting_Security_PasswordUse);
        Intent setting = started(LockAct.class);
        LockAct lock = open(LockAct.class, setting);
        // The new PIN is entered twice, once to set it and once to confirm it; the screen finishes
        // only after both.
        press(lock, "1234");
        press(lock, "1234");
        assertTrue(lock.isFinishing());
        // Robolectric does not carry a finished activity's result back on its own. receiveResult
        // hands LockAct's result intent to the settings screen's onActivityResult, and only then
        // is the stored PIN checked.
        shadowOf(settings).receiveResult(setting, Activity.RESULT_OK, shadowOf(lock).getResultIntent());
        assertEquals("1234", ChatHelper.getLockPassword());

        tap(settings, R.string.Setting_Security_PasswordFinger);
        assertTrue(SettingsStore.isFingerPrintUse());
        // SessionState.hidden follows the fingerprint switch in this test: it is true once the
        // switch is on and false once the PIN is turned off.
        assertTrue(SessionState.hidden);
        // the settings opened again show it on, and a tap turns it off
        shadowOf(main.get()).clickMenuItem(R.id.action_setting);
        SettingAct again = open(SettingAct.class, started(SettingAct.class));
        assertTrue(((CompoundButton) row(again, R.string.Setting_Security_PasswordFinger).findViewById(R.id.switchOnOff)).isChecked());
        // Two taps on the reopened screen turn the switch off and on again, leaving it on for the
        // steps that follow.
        tap(again, R.string.Setting_Security_PasswordFinger);
        assertFalse(SettingsStore.isFingerPrintUse());
        tap(again, R.string.Setting_Security_PasswordFinger);
        assertTrue(SettingsStore.isFingerPrintUse());

        // the change asks for the current PIN first
        tap(settings, R.string.Setting_Security_PasswordModify);
        Intent modify = started(LockAct.class);
        LockAct change = open(LockAct.class, modify);
        // 9999 is not the current PIN, so it and the 5678 after it both fail as current-PIN
        // entries and the screen stays open. 1234 then passes as the current PIN, and 5678 is
        // entered and confirmed as the new one.
        press(change, "9999");
        press(change, "5678");
        assertFalse(change.isFinishing());
        press(change, "1234");
        press(change, "5678");
        press(change, "5678");
        assertTrue(change.isFinishing());
        shadowOf(settings).receiveResult(modify, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        assertEquals("5678", ChatHelper.getLockPassword());

        // A second tap on the use row turns the lock off: the PIN is cleared to an empty string,
        // and the fingerprint switch and the hidden flag go off with it.
        tap(settings, R.string.Setting_Security_PasswordUse);
        assertEquals("", ChatHelper.getLockPassword());
        assertFalse(SettingsStore.isFingerPrintUse());
        assertFalse(SessionState.hidden);
        MarshmallowReprintModule.setReader(false, false, false);
    }

    /** A PIN set in the settings is asked for at the next start, and a wrong one is refused. */
    @Test
    public void aPinSetInTheSettingsIsRequiredAtTheNextStart() throws Exception {
        SettingAct settings = loginToSettings(c -> { });
        tap(settings, R.string.Setting_Security_PasswordUse);
        Intent setting = started(LockAct.class);
        LockAct lock = open(LockAct.class, setting);
        press(lock, "2468");
        press(lock, "2468");
        shadowOf(settings).receiveResult(setting, Activity.RESULT_OK, shadowOf(lock).getResultIntent());
        // Every screen opened in this test and not yet destroyed is taken down through pause, stop
        // and destroy, so the login that follows starts with no screen left open.
        for (ActivityController<?> screen : opened) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        idle(3);

        // A fresh LoginAct with a PIN stored is expected to start LockAct before it goes on to the
        // main screen.
        LoginAct login = open(LoginAct.class, new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        Intent ask = started(LockAct.class);
        assertNotNull(ask);
        LockAct start = open(LockAct.class, ask);
        // A wrong PIN leaves the lock screen open; the PIN set above finishes it.
        press(start, "1357");
        assertFalse(start.isFinishing());
        press(start, "2468");
        assertTrue(start.isFinishing());
        // The lock screen's OK result carries no data, and receiving it is what lets the login go
        // on to start MainAct.
        shadowOf(login).receiveResult(ask, Activity.RESULT_OK, null);
        assertNotNull(started(MainAct.class));
    }

    @Test
    public void theChosenNameFormatRedrawsTheProfileHeader() throws Exception {
        SettingAct settings = loginToSettings(c -> { });
        // Row 0 of the More tab is the member's profile header. With the default name format, the
        // rank text shows the rank and the role text shows the role in brackets.
        RecyclerView more = MoreTabJobsTest.moreTab(main);
        assertEquals(" / Manager", MoreTabJobsTest.text(more, 0, R.id.rankText));
        assertEquals("[Team lead]", MoreTabJobsTest.text(more, 0, R.id.roleText));

        tap(settings, R.string.setting_view_member_type);
        MemberViewAct view = open(MemberViewAct.class, started(MemberViewAct.class));
        // After Type3 is chosen, the header is expected to show the role in the rank text and to
        // leave the role text empty.
        tap(view, R.string.Setting_View_Member_Type3);
        // back on the main screen
        main.pause().resume();
        more = MoreTabJobsTest.moreTab(main);
        assertEquals(" / Team lead", MoreTabJobsTest.text(more, 0, R.id.rankText));
        assertEquals("", MoreTabJobsTest.text(more, 0, R.id.roleText));
    }

    @Test
    public void theVersionOffersTheServersUpdate() throws Exception {
        // The hook edits the company data before the server starts so that it announces version
        // 9.0 and a download address, and the version screen is expected to offer that update.
        SettingAct settings = loginToSettings(c -> MoreTabJobsTest.put(c, "LatestVersion", "9.0", "DownloadURL", "http://127.0.0.1/app.apk"));
        tap(settings, R.string.Setting_Info_Version);
        VersionAct version = open(VersionAct.class, started(VersionAct.class));
        assertEquals("Ver. " + AndroidUtils.getAppVersionName(version), text(version, R.id.title));
        assertEquals(version.getString(R.string.version_text_update), text(version, R.id.tvVersionText));
        version.findViewById(R.id.button).performClick();
        // The update button is expected to start an activity whose data is the server's download
        // address.
        assertEquals("http://127.0.0.1/app.apk", shadowOf(version).getNextStartedActivity().getDataString());
    }

    @Test
    public void thePrivacyPolicyPageComesFromTheApiHostAndTheFileDownloadRowShowsThePolicy() throws Exception {
        // The company policy turns mobile file download off. The row's text must then begin with
        // the row's label, a space and the off label.
        SettingAct settings = loginToSettings(c -> MoreTabJobsTest.put(c.optJSONObject("Policy"), "MobileFileDownload", false));
        assertNotNull(findStarting(row(settings, R.string.Setting_MobileFileDownload),
                settings.getString(R.string.Setting_MobileFileDownload) + " " + settings.getString(R.string.Setting_MobileFileDownload_Off)));

        tap(settings, R.string.Setting_Info_Privacy_Protect_Policy);
        PrivacyProtectPolicyAct policy = open(PrivacyProtectPolicyAct.class, started(PrivacyProtectPolicyAct.class));
        // Only the URL handed to the WebView is read here; Robolectric's WebView does not load
        // pages.
        String url = shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(PathConfig.apiBaseUrl + "/web/privacy/privacy_protect_policy_en.html", url);
        // The page is fetched from the API host through a real connection from the test's JVM, so
        // the host must serve it for the test to pass.
        try (java.io.InputStream page = new java.net.URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("Privacy policy"));
        }
    }

    @Test
    public void notificationKindsAreKeptSentAndDecideTheAlertForAChat() throws Exception {
        SettingAct settings = loginToSettings(c -> { });
        tap(settings, R.string.Setting_Noti_Info);
        NotiInfoAct noti = open(NotiInfoAct.class, started(NotiInfoAct.class));
        // With every alert kind on, one chat from another member gives exactly one toast, the
        // baseline for the count below.
        chatFromBob(3000, "First");
        assertEquals(1, ShadowToast.shownToastCount());

        // The chat kind's row is tapped. The change is then followed both in the local
        // notification settings and in the device record the server keeps.
        tap(noti, R.string.NotiInfo_Type_Chat);
        assertFalse(ChatHelper.getNotificationSettings().isVibration());
        String device = AndroidUtils.getDeviceId(noti);
        // optBoolean defaults to true, so the wait goes on until the server's device record holds
        // Chat as false, not only until it holds the key.
        waitFor(() -> !MessengerServer.device(100, device).optBoolean("Chat", true));
        assertFalse(MessengerServer.device(100, device).getBoolean("Chat"));
        // Only the chat kind changes: the message kind stays on in the server's device record.
        assertTrue(MessengerServer.device(100, device).getBoolean("Message"));
        chatFromBob(3000, "Second");
        // The count stays at one: the second chat shows no toast once chat alerts are off.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Alerts turned off for one room: the server keeps it, that room's chats stay silent, another room's alert. */
    @Test
    public void aRoomWithAlertsOffStaysSilentWhileTheOthersAlert() throws Exception {
        SettingAct settings = loginToSettings(c -> { });
        tap(settings, R.string.Setting_Noti_Info);
        NotiInfoAct noti = open(NotiInfoAct.class, started(NotiInfoAct.class));
        // The row showing "Development" is the one for room 3000, as the wait on room 3000 right
        // after shows.
        tap(noti, "Development");
        waitFor(() -> !ChatHelper.getRoom(3000).isEnabled());
        // The chat server handles 3103 as the sender's notification switch for a room, so exactly
        // one such request reached it.
        assertEquals(1, MessengerServer.requests(3103));
        assertFalse(ChatHelper.getRoom(3000).isEnabled());

        chatFromBob(3000, "Quiet");
        // Room 3000 is silent while room 3001 still alerts, so the switch applies to one room and
        // not to the chat kind as a whole.
        assertEquals(0, ShadowToast.shownToastCount());
        chatFromBob(3001, "Loud");
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void theDeviceManagerListsTheDevicesAndLogsOneOut() throws Exception {
        SettingAct settings = loginToSettings(c -> { });
        tap(settings, R.string.setting_manager_device);
        DeviceManagerAct devices = open(DeviceManagerAct.class, started(DeviceManagerAct.class));
        shadowOf(devices).setIsTaskRoot(false);
        RecyclerView list = devices.findViewById(R.id.recycleView);
        // Two rows are expected once the server's list arrives: this phone and the desktop device.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // this phone cannot log itself out here; the desktop can be
        assertEquals(View.INVISIBLE, row(devices, "Android | ").findViewById(R.id.button).getVisibility());
        // Rows are found by the start of their text, so "Android | " matches this phone's row
        // whatever follows the separator.
        View desk = row(devices, "Windows | ALICE-DESK");
        assertEquals(View.VISIBLE, desk.findViewById(R.id.button).getVisibility());

        desk.findViewById(R.id.button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The chat server handles 8301 by dropping that device's record from the member, so the
        // list drops to this phone alone.
        assertEquals(1, MessengerServer.requests(8301));
        assertEquals(1, list.getAdapter().getItemCount());
        // asked again, the stand-in lists this phone alone
        shadowOf(devices).clickMenuItem(R.string.empty);
        // The second 8300 request comes from the refresh; idle then lets its reply reach the
        // adapter before the count is read.
        waitFor(() -> MessengerServer.requests(8300) == 2);
        idle(1);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Logged out by another of the member's devices: the session ends and the login says why. */
    @Test
    public void aPhoneLoggedOutFromAnotherDeviceGoesToTheLoginWithTheReason() throws Exception {
        loginToSettings(c -> { });
        // The server logs this device out as if from another device: the chat server sends a 9002
        // with type 6 to the connection of that device.
        MessengerServer.logOutDevice(100, AndroidUtils.getDeviceId(RuntimeEnvironment.getApplication()));
        Intent login = started(LoginAct.class);
        assertNotNull(login);
        // The login intent carries 6 as the logout result, the same value as the type of the 9002
        // the server sent.
        assertEquals(6, login.getIntExtra(ExtraKey.LOGOUT_RESULT.name(), -1));
        LoginAct act = open(LoginAct.class, login);
        // The login screen is expected to open with a dialog giving the device-logout reason.
        assertEquals(act.getString(R.string.login_fail_device_logout), dialogText());
    }

    // ---------------------------------------------------------------------------------------------

    /** Bob's chat into a room, once alice's client has stored it and had the time to alert. */
    static void chatFromBob(long room, String text) throws Exception {
        // The chat version is read before the chat is sent, so the wait below ends on this chat's
        // arrival and not on an earlier change.
        long before = ChatHelper.getChatVersion();
        // Member 101 posts the chat through the server into the given room.
        MessengerServer.chat(101, room, text);
        waitFor(() -> ChatHelper.getChatVersion() != before);
        // the alert is decided on the session's thread just after the chat is stored, then shown on the main thread
        Thread.sleep(1000);
        // idle runs the main thread's queued work, so any toast has been shown before the caller
        // counts toasts.
        idle(1);
    }

    /** Logs alice in, waits for her sync, opens the More tab and its settings menu. */
    SettingAct loginToSettings(java.util.function.Consumer<org.json.JSONObject> company) throws Exception {
        startServer(company);
        main = loginToMain();
        // The wait ends once one 1006 has reached the server, the packet the chat connection
        // records as the client's finished sync, so the tabs and settings open on synced data.
        waitFor(() -> MessengerServer.requests(1006) == 1);
        ((TabLayout) main.get().findViewById(R.id.tabLayout)).getTabAt(4).select();
        // idle lets the tab switch and its fragment settle before the menu click.
        idle(1);
        shadowOf(main.get()).clickMenuItem(R.id.action_setting);
        SettingAct settings = open(SettingAct.class, started(SettingAct.class));
        shadowOf(settings).setIsTaskRoot(false);
        return settings;
    }

    /** Taps the row of a screen's list that shows this text. */
    static void tap(Activity act, int title) {
        // The string resource is resolved on this screen, so the row is matched by its text in the
        // screen's language.
        tap(act, act.getString(title));
    }

    static void tap(Activity act, String title) {
        row(act, title).performClick();
        // idle runs the work the click posted, such as a started screen being recorded or a dialog
        // being shown, before the caller checks the result.
        idle(1);
    }

    static View row(Activity act, int title) {
        return row(act, act.getString(title));
    }

    /** The row of a screen's list that shows this text (at its start). */
    static View row(Activity act, String title) {
        RecyclerView list = act.findViewById(R.id.recycleView);
        // The list must be laid out before its view holders exist; otherwise
        // findViewHolderForAdapterPosition has nothing to return.
        layOut(list);
        View row = null;
        // The search stops at the first row whose text matches; the row == null test in the loop
        // condition ends it.
        for (int i = 0; i < list.getAdapter().getItemCount() && row == null; i++) {
            // A position has a holder only if it was bound in the 1000 by 20000 pixel layout, so
            // every row looked up must fall within that height.
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            row = findStarting(item, title) != null ? item : null;
        }
        // The failure message is the text that was looked for, which names the row that was not
        // found.
        assertNotNull(title, row);
        return row;
    }

    static void layOut(View list) {
        // EXACTLY specs fix the list at 1000 by 20000 pixels whatever its layout parameters ask
        // for, so enough rows are bound for lookups by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
    }

    /** The text view under root whose text starts with this text, or null. */
    static View findStarting(View root, String text) {
        // The match is on the start of the text: "Android | " matches a row whose text continues
        // with the device name.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
            return root;
        }
        // The search is depth first in child order and returns the first match. For a view that is
        // not a ViewGroup, the instanceof test in the loop condition ends the loop before any
        // cast.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findStarting(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
