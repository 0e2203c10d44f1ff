/*
 * Checks the notice screens after login: NoticeAct's list with paging and search, and
 * NoticeViewAct's body loaded over HTTP. It also checks how read marks show on each row's ivUnread
 * icon and on the newBadge of the More tab's Notices button. The notices helper seeds titled
 * notices whose body is <p>About title</p>. main keeps the MainAct controller so badge can search
 * its view pager; the long-press test replaces it after logging in again. Read state is checked in
 * the list, on the badge and through MessengerServer's request counters.
 */
package com.pelvomex.officemessenger.ui.main.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ServerTestBase;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.ui.login.LoginAct;
import com.pelvomex.officemessenger.ui.main.MainAct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Notices (JOBS 58-59) from LoginAct against the stand-in: list, search, paging, read marks, the body by HTTP. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest extends ServerTestBase {

    /**
     * Notices are added in the order given, and the list shows the last first: with Notice 1 to
     * 25, Notice 25 is on the first page and Notice 1 comes only after paging.
     */
    private static void notices(JSONObject company, String... titles) {
        try {
            JSONArray list = new JSONArray();
            for (String title : titles) {
                list.put(new JSONObject().put("Title", title).put("Contents", "<p>About " + title + "</p>"));
            }
            company.put("Notices", list);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Read by badge, so openNotices or the new login must have set it first.
     */
    private ActivityController<MainAct> main;

    /** Logs in, taps More, then Notices, and opens the list it starts. */
    private NoticeAct openNotices() throws Exception {
        main = loginToMain();
        tap(main.get().findViewById(R.id.tabLayout), main.get().getString(R.string.Etc_Title));
        tap(main.get().findViewById(R.id.viewPager), main.get().getString(R.string.Etc_Menu_Notice));
        Intent intent = started(NoticeAct.class);
        assertNotNull(intent);
        return open(NoticeAct.class, intent);
    }

    /** The new-notices badge on the More tab's Notices button. */
    private View badge() {
        // Starts at the TextView holding the Notices label and climbs parents until one of them
        // contains a newBadge view, which is the Notices button's own row.
        View row = find(main.get().findViewById(R.id.viewPager), main.get().getString(R.string.Etc_Menu_Notice));
        while (row.findViewById(R.id.newBadge) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.newBadge);
    }

    /**
     * Climbs from the matching text to the RecyclerView's direct child, the whole row, so row
     * views such as ivUnread can be looked up in it.
     */
    private static View row(RecyclerView list, String title) {
        View row = find(list, title);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void theNoticesListPagesSearchesAndMarksAllRead() throws Exception {
        String[] titles = new String[25];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = "Notice " + (i + 1);
        }
        startServer(c -> notices(c, titles));
        NoticeAct act = openNotices();
        RecyclerView list = act.findViewById(R.id.lvNoticeList);
        // Notice 25 showing, with no empty-list text, means the first page loaded; the badge is
        // visible because nothing has been read yet.
        waitFor(() -> texts(list).contains("Notice 25"));
        assertFalse(texts(list).contains(act.getString(R.string.Empty_Notice)));
        assertEquals(View.VISIBLE, badge().getVisibility());

        // paging: the last rows bring the next (older) page
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // 26 rows means 25 notices plus the one date row; the second scroll brings Notice 1 into
        // view.
        waitFor(() -> list.getAdapter().getItemCount() == 26);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> texts(list).contains("Notice 1"));
        assertTrue(texts(list).toString(), texts(list).contains("Notice 1"));

        // search: only the matching notices
        ((EditText) act.findViewById(R.id.etSearch)).setText("Notice 2");
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        // Notice 2 and 20-25 under one date row
        assertEquals(8, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("Notice 25"));
        ((EditText) act.findViewById(R.id.etSearch)).setText("");

        // all read: the stand-in keeps it, the list shows it, the badge goes
        shadowOf(act).clickMenuItem(R.id.action_all_read);
        waitFor(() -> badge().getVisibility() == View.GONE);
        assertEquals(View.GONE, badge().getVisibility());
        list.scrollToPosition(0);
        idle(1);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivUnread).getVisibility());
    }

    @Test
    public void aNoticeOpensWithItsBodyFromTheServerAndIsMarkedRead() throws Exception {
        startServer(c -> notices(c, "Older", "Newer"));
        NoticeAct act = openNotices();
        RecyclerView list = act.findViewById(R.id.lvNoticeList);
        waitFor(() -> texts(list).contains("Newer"));
        tap(list, "Newer");
        Intent intent = started(NoticeViewAct.class);
        assertNotNull(intent);
        NoticeViewAct view = open(NoticeViewAct.class, intent);
        WebView body = view.findViewById(R.id.wvContent);
        // The body comes over HTTP, so the test waits for the WebView's loadDataWithBaseURL before
        // reading the title and body.
        waitFor(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        // The first text inside scrollMessageMain is the notice's title.
        assertEquals("Newer", texts(view.findViewById(R.id.scrollMessageMain)).get(0));
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.startsWith("<p>About Newer</p>"));
        // opened is read: marked once (6101), on the list too
        idle(2);
        // Two idle passes let the read request and the list update finish. One 6101 request, with
        // only the opened row losing its mark, shows the mark went to the right notice.
        assertEquals(1, MessengerServer.requests(6101));
        assertEquals(View.GONE, row(list, "Newer").findViewById(R.id.ivUnread).getVisibility());
        assertEquals(View.VISIBLE, row(list, "Older").findViewById(R.id.ivUnread).getVisibility());

        // previous: the older notice
        view.findViewById(R.id.llPrevious).performClick();
        NoticeViewAct older = open(NoticeViewAct.class, started(NoticeViewAct.class));
        waitFor(() -> "Older".equals(texts(older.findViewById(R.id.scrollMessageMain)).get(0)));
        assertEquals("Older", texts(older.findViewById(R.id.scrollMessageMain)).get(0));
    }

    @Test
    public void aLongPressedNoticeNeverOpenedIsMarkedReadOnTheListTheBadgeAndTheServer() throws Exception {
        startServer(c -> notices(c, "Welcome"));
        NoticeAct act = openNotices();
        RecyclerView list = act.findViewById(R.id.lvNoticeList);
        waitFor(() -> texts(list).contains("Welcome"));
        assertEquals(View.VISIBLE, row(list, "Welcome").findViewById(R.id.ivUnread).getVisibility());
        assertEquals(View.VISIBLE, badge().getVisibility());

        // long-press → Read (6101): the row and the More tab's badge show it read
        row(list, "Welcome").performLongClick();
        // The long-press menu's first item must read Chat_Chat_Read; it is clicked with its own
        // row view passed to performItemClick.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(act.getString(R.string.Chat_Chat_Read), joinedTexts(items.getAdapter().getView(0, null, items)));
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        waitFor(() -> badge().getVisibility() == View.GONE);
        assertEquals(View.GONE, badge().getVisibility());
        idle(1);
        assertEquals(View.GONE, row(list, "Welcome").findViewById(R.id.ivUnread).getVisibility());
        assertEquals(1, MessengerServer.requests(6101));

        // the stand-in kept it: after a new login (the saved session's) the badge and the list show it read
        leave(main);
        // The MainAct that LoginAct starts is built from that Intent, and a second counted 1006
        // request marks the new login as done.
        open(LoginAct.class, new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        main = Robolectric.buildActivity(MainAct.class, started(MainAct.class)).setup();
        opened.add(main);
        waitFor(() -> MessengerServer.requests(1006) == 2);
        idle(1);
        tap(main.get().findViewById(R.id.tabLayout), main.get().getString(R.string.Etc_Title));
        assertEquals(View.GONE, badge().getVisibility());
        tap(main.get().findViewById(R.id.viewPager), main.get().getString(R.string.Etc_Menu_Notice));
        // The 6003 count is taken before the list opens, so the wait that follows matches the new
        // list's own request.
        int lists = MessengerServer.requests(6003);
        RecyclerView relisted = open(NoticeAct.class, started(NoticeAct.class)).findViewById(R.id.lvNoticeList);
        waitFor(() -> MessengerServer.requests(6003) > lists);
        idle(1);
        assertEquals(View.GONE, row(relisted, "Welcome").findViewById(R.id.ivUnread).getVisibility());
    }

    @Test
    public void aBodyThatFailsToLoadLeavesTheNoticeShownAndStopsLoading() throws Exception {
        startServer(c -> notices(c, "Welcome"));
        NoticeAct act = openNotices();
        RecyclerView list = act.findViewById(R.id.lvNoticeList);
        waitFor(() -> texts(list).contains("Welcome"));
        // the web server is out of reach while the chat server still answers
        PathConfig.apiBaseUrl = "http://127.0.0.1:1";
        // Even when the body request fails, the view must still load something into the WebView,
        // show the title, leave out the body text and finish with isLoading false.
        tap(list, "Welcome");
        NoticeViewAct view = open(NoticeViewAct.class, started(NoticeViewAct.class));
        WebView body = view.findViewById(R.id.wvContent);
        waitFor(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        assertEquals("Welcome", texts(view.findViewById(R.id.scrollMessageMain)).get(0));
        assertFalse(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("About Welcome"));
        assertFalse(view.isLoading());
    }
}
