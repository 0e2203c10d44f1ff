/*
 * Drives the More tab after a full login against MessengerServer, checking the rows that
 * EtcFragment's RecyclerView shows and the browser intents its buttons fire. Each test starts the
 * server, which can alter the company JSON through put, then logs in with loginToMain and waits
 * until exactly one 1006 request has been counted. It then lays the list out with moreTab so that
 * view holders exist for text lookups and clicks. browsed takes the application's started
 * activities off the queue in launch order, so each call returns the next browser address.
 */
package com.pelvomex.officemessenger.ui.main.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ServerTestBase;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.ui.main.MainAct;
import com.pelvomex.officemessenger.ui.main.organization.tree.OrgListAdapter;
import com.pelvomex.officemessenger.ui.selectMember.SelectMemberAct;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The More tab from LoginAct, against the stand-in server: profile header, quick and custom buttons, links. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabJobsTest extends ServerTestBase {

    @Test
    public void theMoreTabShowsTheProfileButtonsAndLinksAndOpensThem() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loginToMain();
        // The tab is read only once the server has counted one 1006 request; moreTab then idles
        // once more before laying out.
        waitFor(() -> MessengerServer.requests(1006) == 1);
        RecyclerView list = moreTab(main);

        // Adapter positions this configuration relies on: 0 is the profile header, 1 its status, 2
        // and 3 the quick buttons, 4 the custom button and 6 the link; position 5 is not checked.
        assertEquals("Alice Kim", text(list, 0, R.id.nameText));
        assertEquals(main.get().getString(R.string.user_state_online), text(list, 1, R.id.statusText));
        assertEquals(main.get().getString(R.string.Etc_Menu_MyNote), text(list, 2, R.id.titleText));
        assertEquals(main.get().getString(R.string.Etc_Menu_Notice), text(list, 3, R.id.titleText));
        assertEquals("Timesheet", text(list, 4, R.id.titleText));
        // The custom button's icon is fetched from the server over HTTP, so the test waits until
        // it has been served and then checks it was fetched exactly once.
        waitFor(() -> MessengerServer.served("/app/custombutton/1/4100/mobile.png") > 0);
        assertEquals(1, MessengerServer.served("/app/custombutton/1/4100/mobile.png"));
        assertEquals("Intranet", text(list, 6, R.id.tvTitle));
        assertEquals("Company intranet", text(list, 6, R.id.tvLink));

        // Clicking the custom button opens its address with the user's id added as a query value;
        // ports.http is the port the test server's HTTP side listens on.
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.itemLayout).performClick();
        assertEquals("http://" + "127.0.0.1:" + ports.http + "/timesheet?id=alice", browsed());
        list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.llItem).performClick();
        // The link address carries the password encrypted with CryptoHelper's default key and then
        // URL-encoded, so the expected value is built the same way rather than written out.
        String password = ProjectUtil.urlEncode(new CryptoHelper().encryptStringWithDefaultKey("alice-pw"));
        assertEquals("http://127.0.0.1:" + ports.http + "/intranet?company=pelvomex&id=alice&device=Android&version="
                + app.common.AndroidUtils.getAppVersionName(main.get()) + "&pw=" + password, browsed());
    }

    @Test
    public void aVideoMeetingWithPickedMembersOpensInTheBrowser() throws Exception {
        // With VideoCall switched on in the company's Policy, the video meeting button takes
        // position 3, where the first test found Notices.
        startServer(c -> put(c.optJSONObject("Policy"), "VideoCall", true, "VideoCallLimit", 5));
        ActivityController<MainAct> main = loginToMain();
        waitFor(() -> MessengerServer.requests(1006) == 1);
        RecyclerView list = moreTab(main);
        assertEquals(main.get().getString(R.string.Etc_Menu_Video), text(list, 3, R.id.titleText));
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.itemLayout).performClick();

        SelectMemberAct select = open(SelectMemberAct.class, started(SelectMemberAct.class));
        ExpandableListView tree = select.findViewById(R.id.TreeView);
        OrgListAdapter adapter = (OrgListAdapter) tree.getExpandableListAdapter();
        // Each group is expanded before its children are searched, because an ExpandableListView
        // gives a child a flat position only while its group is open; the member with key 101 is
        // clicked wherever it appears.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            tree.expandGroup(g);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (adapter.getChild(g, c).getRelation().getMemberKey() == 101) {
                    tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                }
            }
        }
        // OK on the picker's action bar asks for a room title in an AlertDialog; the title is
        // typed into its userInputDialog field and confirmed.
        select.getSupportActionBar().getCustomView().findViewById(R.id.okButton).performClick();
        AlertDialog title = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) title.findViewById(R.id.userInputDialog)).setText("Weekly");
        title.getButton(Dialog.BUTTON_POSITIVE).performClick();

        // Creating the room shows a success dialog, and only after it is confirmed does the
        // browser open; one 10012 request is expected for the creation.
        assertEquals(select.getString(R.string.video_call_room_create_success), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, MessengerServer.requests(10012));
        // Only the form of the meeting address is fixed, an https room path ending in digits,
        // because the room number is not known in advance.
        assertTrue(browsed().matches("https://meet\\.pelvomex\\.example/room/\\d+"));
        assertTrue(select.isFinishing());
    }

    // ---------------------------------------------------------------------------------------------

    public static void put(JSONObject o, Object... pairs) {
        // Sets keys and values given alternately, e.g. put(policy, "VideoCall", true,
        // "VideoCallLimit", 5) sets two keys. Keys must be Strings; an odd count makes pairs[i +
        // 1] throw, and that, like a JSONException or a bad cast, is rethrown as
        // IllegalStateException.
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The More tab's list, laid out. */
    public static RecyclerView moreTab(ActivityController<MainAct> main) {
        // If several EtcFragment instances are attached, the last one in the fragment manager's
        // list is used; if there is none, the test fails.
        EtcFragment etc = null;
        for (androidx.fragment.app.Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof EtcFragment) {
                etc = (EtcFragment) f;
            }
        }
        assertNotNull(etc);
        RecyclerView list = etc.getView().findViewById(R.id.recycler_view);
        // After one idle pass the list is measured and laid out at a fixed 1000 by 20000 pixels,
        // tall enough for the rows these tests read; findViewHolderForAdapterPosition returns null
        // for rows that were never laid out.
        idle(1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    /**
     * Reads the TextView with the given id inside the row at an adapter position; the row must
     * already be laid out, or the null view holder throws NullPointerException.
     */
    public static String text(RecyclerView list, int position, int id) {
        return ((android.widget.TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The address of the next browser the program opened. */
    static String browsed() throws InterruptedException {
        // A one-element array lets the lambda passed to waitFor keep the address it finds.
        String[] url = new String[1];
        waitFor(() -> {
            // Started activities are taken off the queue one at a time and any that are not
            // ACTION_VIEW are dropped; the loop stops at the first VIEW intent, so later launches
            // stay queued for the next call.
            for (Intent next; url[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    url[0] = next.getDataString();
                }
            }
            return url[0] != null;
        });
        return url[0];
    }
}
