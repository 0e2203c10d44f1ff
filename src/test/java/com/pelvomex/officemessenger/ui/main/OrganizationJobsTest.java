package com.pelvomex.officemessenger.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ServerTestBase;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.model.organization.OrganizationGroup;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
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

    // ---------------------------------------------------------------------------------------------
    // 1. organization tree

    @Test
    public void theTreeShowsTheSyncedGroupsKeepsTheirExpansionAndOpensAMember() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        ExpandableListView tree = fragment(main.get(), com.pelvomex.officemessenger.ui.main.organization.tree.OrgFragment.class)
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
}
