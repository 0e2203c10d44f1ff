package com.pelvomex.officemessenger.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ServerTestBase;
import com.pelvomex.officemessenger.constants.ListViewType;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.SettingsStore;
import com.pelvomex.officemessenger.projectlib.model.organization.OrganizationGroup;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.ui.main.org.drawer.OrganizationFragment;
import com.pelvomex.officemessenger.ui.main.organization.tree.OrgFragment;
import com.pelvomex.officemessenger.ui.memberprofile.MemberProfileDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The organization and people jobs from LoginAct, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationJobsTest extends ServerTestBase {

    private ActivityController<MainAct> loggedIn() throws Exception {
        ActivityController<MainAct> main = loginToMain();
        waitFor(() -> MessengerServer.requests(1006) == 1);
        idle(1);
        return main;
    }

    @SuppressWarnings("unchecked")
    static <F extends Fragment> F fragment(FragmentActivity act, Class<F> type) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (F) f;
        }
        return null;
    }

    /** The tree as shown: each header's text, then its rows' names, one line a group. */
    static List<String> rows(ExpandableListView tree) {
        ExpandableListAdapter a = tree.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            TextView header = a.getGroupView(g, true, null, tree).findViewById(R.id.tvGroup);
            StringBuilder line = new StringBuilder(header == null ? "" : header.getText().toString()).append(':');
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View row = a.getChildView(g, c, false, null, tree);
                TextView name = row.findViewById(row.findViewById(R.id.ll_MyInfo).getVisibility() == View.VISIBLE ? R.id.tvMyName : R.id.tvName);
                line.append(' ').append(name.getText());
            }
            out.add(line.toString());
        }
        return out;
    }

    static void tapChild(ExpandableListView tree, int group, int child) {
        int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        tree.performItemClick(null, flat, 0);
        idle(1);
    }

    static void tapGroup(ExpandableListView tree, int group) {
        tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        idle(1);
    }

    /** A list's row at a position, laid out as on a tall screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 20000, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts a view shows, in order. */
    static String shownText(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString().trim();
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = shownText(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) out.append(out.length() > 0 ? " " : "").append(text);
            }
        }
        return out.toString();
    }

    /** Each row's texts. */
    static List<String> shownRows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(shownText(row(list, i)));
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // 1. organization tree

    @Test
    public void theTreeShowsTheSyncedGroupsKeepsTheirExpansionAndOpensAMember() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        ExpandableListView tree = fragment(main.get(), OrgFragment.class)
                .getView().findViewById(R.id.TreeView);
        List<String> shown = rows(tree);
        assertEquals(3, shown.size());
        assertEquals(": Alice Kim", shown.get(0));
        assertTrue(shown.get(1), shown.get(1).endsWith("Development: Alice Kim Bob Lee"));
        assertTrue(shown.get(2), shown.get(2).endsWith("Sales: Carol Park"));

        // groups start collapsed; Development opens, and stays so in the store
        assertFalse(tree.isGroupExpanded(1));
        tapGroup(tree, 1);
        assertTrue(tree.isGroupExpanded(1));
        assertFalse(tree.isGroupExpanded(2));
        for (OrganizationGroup group : ChatHelper.getOrganizationGroupMap().get(10L)) {
            assertEquals(group.getKey() == 11L, group.isExpanded());
        }

        tapChild(tree, 1, 1);
        MemberProfileDialog card = fragment(main.get(), MemberProfileDialog.class);
        assertNotNull(card);
        assertEquals("bob", ((TextView) card.getView().findViewById(R.id.tvID)).getText().toString());
    }

    // ---------------------------------------------------------------------------------------------
    // 2. drill-down mode

    @Test
    public void theDrillDownModeWalksTheGroupsAndSwitchesBack() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        shadowOf(main.get()).clickMenuItem(R.id.action_view_mode);
        idle(1);
        assertEquals(ListViewType.DRAWER, SettingsStore.getOrganizationType());
        OrganizationFragment drawer = fragment(main.get(), OrganizationFragment.class);
        assertNotNull(drawer);
        ViewGroup pages = drawer.getView().findViewById(R.id.fl_org);
        RecyclerView path = drawer.getView().findViewById(R.id.rv_organization_name);

        // the first page: Head Office's groups on the left, Development's members on the right
        ViewGroup page = (ViewGroup) pages.getChildAt(pages.getChildCount() - 1);
        assertEquals(java.util.Arrays.asList("Development", "Sales"), shownRows(page.findViewById(R.id.lv_org_left)));
        List<String> members = shownRows(page.findViewById(R.id.lv_org_right));
        assertTrue(members.toString(), members.get(0).startsWith("Alice Kim") && members.get(1).startsWith("Bob Lee"));

        // Sales from the left: its page comes on top, with Carol
        row(page.findViewById(R.id.lv_org_left), 1).performClick();
        idle(1);
        page = (ViewGroup) pages.getChildAt(pages.getChildCount() - 1);
        assertTrue(shownRows(page.findViewById(R.id.lv_org_right)).get(0).startsWith("Carol Park"));
        assertEquals(2, path.getAdapter().getItemCount());

        // the path bar's first name goes back to the first page
        row(path, 0).findViewById(R.id.tv_name).performClick();
        idle(1);
        assertEquals(1, pages.getChildCount());
        assertEquals(1, path.getAdapter().getItemCount());

        // a member opens the card
        page = (ViewGroup) pages.getChildAt(0);
        row(page.findViewById(R.id.lv_org_right), 1).findViewById(R.id.contentLayout).performClick();
        idle(1);
        MemberProfileDialog card = fragment(main.get(), MemberProfileDialog.class);
        assertEquals("bob", ((TextView) card.getView().findViewById(R.id.tvID)).getText().toString());
        card.dismiss();
        idle(1);

        shadowOf(main.get()).clickMenuItem(R.id.action_view_mode);
        idle(1);
        assertEquals(ListViewType.EXPENDABLE_LIST, SettingsStore.getOrganizationType());
        assertNotNull(fragment(main.get(), OrgFragment.class));
        assertEquals(null, fragment(main.get(), OrganizationFragment.class));
    }

    // ---------------------------------------------------------------------------------------------
    // 3. scope

    /** Picks a line of the pop-up the last tap opened. */
    static void pickFromPopup(int position) {
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView lines = findList(popup.getContentView());
        lines.performItemClick(lines.getChildCount() > position ? lines.getChildAt(position) : null, position, position);
        idle(1);
    }

    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aListOfMyOwnBecomesTheScopeAndTheTabTitle() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        ExpandableListView tree = fragment(main.get(), OrgFragment.class).getView().findViewById(R.id.TreeView);

        shadowOf(main.get()).clickMenuItem(R.id.action_my_list);
        pickFromPopup(1);
        assertEquals("Favourites", ((com.google.android.material.tabs.TabLayout) main.get().findViewById(R.id.tabLayout))
                .getTabAt(0).getText().toString());
        assertEquals(java.util.Arrays.asList(": Alice Kim", "Close team: Bob Lee"), rows(tree));

        // back to the whole company
        shadowOf(main.get()).clickMenuItem(R.id.action_my_list);
        pickFromPopup(0);
        assertEquals(3, rows(tree).size());
    }
}
