/*
 * Robolectric tests that start the stub messenger server, log in to the main screen, and then make
 * the stub act for the company or for the member's other device. Each test waits for the client's
 * screen to show the change. Every test calls startServer, optionally editing its seed data,
 * before loggedIn, since loggedIn waits on requests the server counts. The helpers get a screen to
 * a state the assertions can read: fromMoreTab opens a More-tab screen, myListChoices counts
 * pop-up lines, and shown forces a RecyclerView layout so its row texts exist.
 */
package com.pelvomex.officemessenger.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ServerTestBase;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.ui.main.mynote.MyNoteAct;
import com.pelvomex.officemessenger.ui.main.notice.NoticeAct;
import com.pelvomex.officemessenger.ui.main.notice.NoticeViewAct;
import com.pelvomex.officemessenger.ui.main.organization.tree.OrgFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Live server pushes while logged in (JOBS 87) that the area tests do not cover: each made by a write elsewhere
 * (the member's other device, the company), each reaching the screen it updates.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePushJobsTest extends ServerTestBase {

    /**
     * Logs in through the base class, then blocks until the stub server has counted exactly one
     * 1006 request. The following idle lets the work that this request posted to the main looper
     * run before a test reads any view.
     */
    private ActivityController<MainAct> loggedIn() throws Exception {
        ActivityController<MainAct> main = loginToMain();
        waitFor(() -> MessengerServer.requests(1006) == 1);
        idle(1);
        return main;
    }

    /** Taps a More tab button and opens the screen it starts. */
    private <A extends android.app.Activity> A fromMoreTab(ActivityController<MainAct> main, int button, Class<A> type)
            throws Exception {
        // Both taps find their target by visible text, so the tab title and the button label must
        // match the strings the main screen shows. The screen opened by the second tap is then
        // created through open so the caller gets a live activity.
        tap(main.get().findViewById(R.id.tabLayout), main.get().getString(R.string.Etc_Title));
        tap(main.get().findViewById(R.id.viewPager), main.get().getString(button));
        return open(type, started(type));
    }

    /** The lines of the my-list pop-up the menu opens (then closed). */
    private static int myListChoices(ActivityController<MainAct> main) {
        // Opening the menu item shows the pop-up, and idle lets it be posted before the shadow
        // application reports it as the latest window. Dismissing it afterwards means a later menu
        // click and pickFromPopup work on a fresh pop-up.
        shadowOf(main.get()).clickMenuItem(R.id.action_my_list);
        idle(1);
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lines = OrganizationJobsTest.findList(popup.getContentView());
        int count = lines.getAdapter().getCount();
        popup.dismiss();
        return count;
    }

    /** The texts of the rows the list lays out now. */
    private static String shown(RecyclerView list) {
        // A RecyclerView creates no child rows until it is measured and laid out, so joinedTexts
        // would read nothing without this. The fixed 480 by 4000 size is taller than a phone
        // screen, so more rows are bound at once.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return joinedTexts(list);
    }

    /** 4101 and 4104: another member sends a message, then recalls it; it comes into the box, then goes. */
    @Test
    public void aMessageAnotherMemberSendsThenRecallsComesAndGoesInTheBox() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        ((com.google.android.material.tabs.TabLayout) main.get().findViewById(R.id.tabLayout)).getTabAt(2).select();
        RecyclerView list = main.get().findViewById(R.id.lvMessageList);
        // With no item animator, a removed row leaves the layout at once. During a removal
        // animation its text could still be read and hold up the recall wait.
        list.setItemAnimator(null);

        // Request 4100 is sent as member 101 to receiver 100, with empty refer and file lists. It
        // is the server-side write whose push should put the message into the box.
        MessengerServer.request(101, 4100, new JSONObject().put("ReceiveMembers", new JSONArray().put(100))
                .put("Contents", "Figures for the budget").put("Important", false).put("Compress", false).put("ResponseType", 0)
                .put("ReferMembers", new JSONArray()).put("HiddenReferMembers", new JSONArray()).put("FileKeys", new JSONArray()));
        waitFor(() -> shown(list).contains("Figures for the budget"));
        assertTrue(shown(list).contains("Figures for the budget"));

        List<String> sent = MessengerServer.messages(101, 100);
        // The last stored message from 101 to 100 is the one just sent, and its entry starts with
        // the key before a colon. For example, an entry "42:Figures for the budget" gives key 42,
        // which the recall then names.
        long key = Long.parseLong(sent.get(sent.size() - 1).split(":")[0]);
        MessengerServer.request(101, 4103, new JSONObject().put("MessageKey", key));
        waitFor(() -> !shown(list).contains("Figures for the budget"));
        assertFalse(shown(list).contains("Figures for the budget"));
        // The other message must still be listed, so the recall removed only the one row and did
        // not empty the box.
        assertTrue(shown(list).contains("The report is ready"));
    }

    /** 1005 MemberPolicy: the company turns video meetings off; the member's policy is fetched again and a room offers none. */
    @Test
    public void aPolicyTheCompanyChangesAppliesWhileLoggedIn() throws Exception {
        startServer(c -> {
            try {
                // Video calls start on, with a limit of 5, so the later change really switches the
                // policy off.
                c.getJSONObject("Policy").put("VideoCall", true).put("VideoCallLimit", 5);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loggedIn();
        // The 2201 count is taken after login so that the wait below notices a new fetch caused by
        // the policy change, not the login fetch.
        int asked = MessengerServer.requests(2201);

        MessengerServer.changePolicy(1, "VideoCall", false);
        waitFor(() -> MessengerServer.requests(2201) > asked);
        idle(1);
        ((androidx.viewpager.widget.ViewPager) main.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        idle(1);
        RecyclerView rooms = OrganizationJobsTest.fragment(main.get(), com.pelvomex.officemessenger.ui.main.chat.RoomListFragment.class)
                .getView().findViewById(R.id.recyclerView);
        // Laying out the room list binds its rows so that the tap can find the "Development" row
        // by text.
        shown(rooms);
        tap(rooms, "Development");
        com.pelvomex.officemessenger.ui.main.chat.ChatAct chat = open(com.pelvomex.officemessenger.ui.main.chat.ChatAct.class,
                started(com.pelvomex.officemessenger.ui.main.chat.ChatAct.class));
        idle(1);
        // The video conference bar must be gone, which shows the chat screen read the policy
        // fetched again after the push.
        assertEquals(android.view.View.GONE, chat.findViewById(R.id.ll_video_conference).getVisibility());
    }

    /** 1005 Organization: the company renames a member; the organization is fetched again and the tree shows the new name. */
    @Test
    public void anOrganizationChangeByTheCompanyReachesTheTree() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        ExpandableListView tree = OrganizationJobsTest.fragment(main.get(), OrgFragment.class).getView().findViewById(R.id.TreeView);
        assertTrue(OrganizationJobsTest.rows(tree).toString().contains("Carol Park"));

        MessengerServer.changeMember(1, 102, "MemberName", "Carol Park-Lee");
        waitFor(() -> OrganizationJobsTest.rows(tree).toString().contains("Carol Park-Lee"));
        // The row dump is the failure message, so a failing run shows which names the tree held.
        assertTrue(OrganizationJobsTest.rows(tree).toString(), OrganizationJobsTest.rows(tree).toString().contains("Carol Park-Lee"));
    }

    /**
     * 2102: the member removes the list the tree shows on another device; the tree goes back to the whole company and
     * the scope pop-up no longer offers the list.
     */
    @Test
    public void aListRemovedOnAnotherDeviceLeavesTheTreeAndTheScopeChoices() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        ExpandableListView tree = OrganizationJobsTest.fragment(main.get(), OrgFragment.class).getView().findViewById(R.id.TreeView);
        assertEquals(2, myListChoices(main));
        shadowOf(main.get()).clickMenuItem(R.id.action_my_list);
        OrganizationJobsTest.pickFromPopup(1);
        assertEquals(java.util.Arrays.asList(": Alice Kim", "Close team: Bob Lee"), OrganizationJobsTest.rows(tree));

        // Member 100 removes list 2000 elsewhere. The tree falls back to three company rows, and
        // the pop-up keeps only one line.
        MessengerServer.removeMyList(100, 2000);
        waitFor(() -> OrganizationJobsTest.rows(tree).size() == 3);
        assertEquals(OrganizationJobsTest.rows(tree).toString(), 3, OrganizationJobsTest.rows(tree).size());
        assertEquals(1, myListChoices(main));
    }

    /** 5101: a note deleted on the member's other device leaves the notes list. */
    @Test
    public void aNoteDeletedOnAnotherDeviceLeavesTheList() throws Exception {
        startServer(c -> {
            try {
                // Two notes for member 100 are seeded so that after deleting one, the other must
                // remain.
                c.put("Notes", new JSONArray()
                        .put(new JSONObject().put("NoteKey", 7001).put("MemberKey", 100).put("Title", "Trip plan").put("Contents", "Train at 9"))
                        .put(new JSONObject().put("NoteKey", 7002).put("MemberKey", 100).put("Title", "Budget").put("Contents", "Draft")));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loggedIn();
        MyNoteAct notes = fromMoreTab(main, R.string.Etc_Menu_MyNote, MyNoteAct.class);
        RecyclerView list = notes.findViewById(R.id.lvNoteList);
        waitFor(() -> texts(list).contains("Trip plan"));
        assertTrue(texts(list).contains("Budget"));

        // Request 5104, sent as member 100, deletes only note 7001. The test then checks that
        // "Budget" still shows, so the whole list was not cleared.
        MessengerServer.request(100, 5104, new JSONObject().put("Delete", new JSONArray().put(new JSONObject().put("NoteKey", 7001))));
        waitFor(() -> !texts(list).contains("Trip plan"));
        assertFalse(texts(list).contains("Trip plan"));
        assertTrue(texts(list).contains("Budget"));
    }

    /**
     * 6000 and 6001 go to the stored notices: the company changes a notice, the member reads it on another device;
     * the notice opens with its new title and is not marked read again, nor fetched.
     */
    @Test
    public void aNoticeChangedByTheCompanyAndReadElsewhereOpensAsStored() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        long key = MessengerServer.postNotice(1, "Lunch menu", "Soup");
        // The notice key is only used once the client has stored the notice, since the change and
        // the read below act on that stored copy.
        waitFor(() -> com.pelvomex.officemessenger.projectlib.ChatHelper.hasNotice(key));

        MessengerServer.changeNotice(1, "Lunch menu", "Lunch menu for Friday", "Salad");
        MessengerServer.request(100, 6101, new JSONObject().put("NoticeKey", key));
        // Waiting for the stored summary to read as read ensures the read push was handled before
        // the list opens.
        waitFor(() -> com.pelvomex.officemessenger.projectlib.ChatHelper.findMailSummary(key).isRead());

        NoticeAct list = fromMoreTab(main, R.string.Etc_Menu_Notice, NoticeAct.class);
        RecyclerView rows = list.findViewById(R.id.lvNoticeList);
        waitFor(() -> texts(rows).contains("Lunch menu for Friday"));
        tap(rows, "Lunch menu for Friday");
        NoticeViewAct view = open(NoticeViewAct.class, started(NoticeViewAct.class));
        idle(2);
        assertEquals("Lunch menu for Friday", texts(view.findViewById(R.id.scrollMessageMain)).get(0));
        // The zero counts show that opening the notice sent no 6101 or 6103 request. Its title and
        // read state must therefore come from what the pushes stored.
        assertEquals(0, MessengerServer.requests(6101));
        assertEquals(0, MessengerServer.requests(6103));
    }
}
