/*
 * Exercises the main screen's organization features through Robolectric: the tree, drill-down
 * pages, list scope, search, the member card, own-profile editing, presence, photos and the member
 * picker. Each test starts the server with startServer, whose callback can edit the server's JSON
 * data first, and then logs in through loggedIn. The static helpers find fragments depth-first,
 * read list rows by forcing a tall layout, and tap tree rows and pop-up or dialog lines the way a
 * user would. After each tap the looper is advanced with idle, and work on other threads is
 * awaited with waitFor or settle. Changes made by other members or by the user's other devices are
 * injected with MessengerServer.request and then awaited in the views on screen.
 */
package com.pelvomex.officemessenger.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ServerTestBase;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.constants.ListViewType;
import com.pelvomex.officemessenger.constants.WriteMode;
import com.pelvomex.officemessenger.constants.SearchType;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.SettingsStore;
import com.pelvomex.officemessenger.projectlib.model.organization.OrganizationGroup;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.ui.main.chat.ChatAct;
import com.pelvomex.officemessenger.ui.main.contacts.SearchFragment;
import com.pelvomex.officemessenger.ui.main.message.MessageSendAct;
import com.pelvomex.officemessenger.ui.main.mynote.MyNoteAct;
import com.pelvomex.officemessenger.ui.main.org.drawer.OrganizationFragment;
import com.pelvomex.officemessenger.ui.main.organization.tree.OrgFragment;
import com.pelvomex.officemessenger.ui.memberprofile.MemberProfileDialog;
import com.pelvomex.officemessenger.ui.login.LoginAct;
import com.pelvomex.officemessenger.ui.memberprofile.MemberProfileModifyAct;
import com.pelvomex.officemessenger.ui.memberprofile.MemberProfileModifyDetailAct;
import com.pelvomex.officemessenger.ui.selectMember.SelectMemberAct;
import com.pelvomex.officemessenger.ui.selectMember.fragments.MemberSelectFragment;
import com.pelvomex.officemessenger.ui.selectMember.fragments.MemberTreeFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The organization and people jobs from LoginAct, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationJobsTest extends ServerTestBase {

    /**
     * Logs in and returns the main screen only after the server has seen exactly one request with
     * code 1006, so every test starts from the same synced data. loginAgain relies on this count
     * being 1 when it waits for 2.
     */
    private ActivityController<MainAct> loggedIn() throws Exception {
        ActivityController<MainAct> main = loginToMain();
        waitFor(() -> MessengerServer.requests(1006) == 1);
        // Runs the work that arrived with that request before any test reads views.
        idle(1);
        return main;
    }

    static <F extends Fragment> F fragment(FragmentActivity act, Class<F> type) {
        // Starts the search at the activity's own fragment manager. A null result means no
        // fragment of the type is present anywhere in the hierarchy.
        return fragment(act.getSupportFragmentManager(), type);
    }

    /** The first fragment of a type, nested ones included. */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F fragment(androidx.fragment.app.FragmentManager fm, Class<F> type) {
        // The search is depth-first: each fragment's nested fragments are searched before its next
        // sibling, so "first" means first in that order.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return (F) f;
            // Descends only into added fragments. getChildFragmentManager throws for a fragment
            // that is not attached to a host.
            F nested = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (nested != null) return nested;
        }
        return null;
    }

    /** The tree as shown: each header's text, then its rows' names, one line a group. */
    static List<String> rows(ExpandableListView tree) {
        // Builds fresh group and child views from the adapter, passing null as convertView, so the
        // text reflects the adapter's data now, whether or not the group is expanded on screen.
        ExpandableListAdapter a = tree.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            TextView header = a.getGroupView(g, true, null, tree).findViewById(R.id.tvGroup);
            // A header with no tvGroup view gives an empty label, so the line starts with ":". The
            // own row's group reads ": Alice Kim" this way.
            StringBuilder line = new StringBuilder(header == null ? "" : header.getText().toString()).append(':');
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View row = a.getChildView(g, c, false, null, tree);
                // The own row shows its name in tvMyName, inside ll_MyInfo, while other members
                // use tvName. The visibility of ll_MyInfo decides which of the two is read.
                TextView name = row.findViewById(row.findViewById(R.id.ll_MyInfo).getVisibility() == View.VISIBLE ? R.id.tvMyName : R.id.tvName);
                line.append(' ').append(name.getText());
            }
            out.add(line.toString());
        }
        return out;
    }

    /** Taps a member, opening its group first as a user must. */
    static void tapChild(ExpandableListView tree, int group, int child) throws InterruptedException {
        // Expands the group only if needed. Tapping an already open group would collapse it, and
        // the child's flat position would then be invalid.
        if (!tree.isGroupExpanded(group)) tapGroup(tree, group);
        Thread.sleep(450); // the tree takes no second tap within 400 ms
        // A child's flat position counts every header and every visible child before it. It is
        // valid only while its group is expanded.
        int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // performItemClick with a null view still dispatches to the tree's click handling for that
        // flat position.
        tree.performItemClick(null, flat, 0);
        idle(1);
    }

    static void tapGroup(ExpandableListView tree, int group) {
        // A group header tap toggles expansion in the tree. In the picker's tree, the same tap
        // selects or deselects the group's members.
        tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        idle(1);
    }

    /** A list's row at a position, laid out as on a tall screen. */
    static View row(RecyclerView list, int position) {
        // A 20000-pixel exact size makes the RecyclerView bind every row, so
        // findViewHolderForAdapterPosition returns a holder for any position. On a smaller layout
        // an unbound position would return null and throw here.
        list.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 20000, 20000);
        // Measures and lays out again on each call, so rows reflect adapter changes made since the
        // last call.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts a view shows, in order. */
    static String shownText(View view) {
        // Both INVISIBLE and GONE views count as showing nothing, so a hidden status message adds
        // no text.
        if (view.getVisibility() != View.VISIBLE) return "";
        // A TextView ends the descent. Its trimmed text is taken as one piece, and anything around
        // it is not examined.
        if (view instanceof TextView) return ((TextView) view).getText().toString().trim();
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = shownText(((ViewGroup) view).getChildAt(i));
                // Empty pieces are skipped and the rest are joined by single spaces, so a row with
                // a name and a hidden status line reads just the name.
                if (!text.isEmpty()) out.append(out.length() > 0 ? " " : "").append(text);
            }
        }
        return out.toString();
    }

    /** Each row's texts. */
    static List<String> shownRows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Each position goes through row, which re-lays out the whole list each time. The cost
        // grows with the item count.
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
        // OrgFragment is the tree view mode. The test expects it to be on screen right after
        // login.
        ExpandableListView tree = fragment(main.get(), OrgFragment.class)
                .getView().findViewById(R.id.TreeView);
        List<String> shown = rows(tree);
        // There are three groups: the own-row group with an empty header, then the two synced
        // departments.
        assertEquals(3, shown.size());
        assertEquals(": Alice Kim", shown.get(0));
        // The checks use endsWith, so any header text before the group name is not checked. The
        // row's text is passed as the message so a failure shows it.
        assertTrue(shown.get(1), shown.get(1).endsWith("Development: Alice Kim Bob Lee"));
        assertTrue(shown.get(2), shown.get(2).endsWith("Sales: Carol Park"));

        // groups start collapsed; Development opens, and stays so in the store
        assertFalse(tree.isGroupExpanded(1));
        tapGroup(tree, 1);
        assertTrue(tree.isGroupExpanded(1));
        assertFalse(tree.isGroupExpanded(2));
        // Groups under parent key 10 are read from ChatHelper's store. After the tap only key 11
        // may be expanded, so tree position 1 is stored as group 11 and the expansion is saved,
        // not just drawn.
        for (OrganizationGroup group : ChatHelper.getOrganizationGroupMap().get(10L)) {
            assertEquals(group.getKey() == 11L, group.isExpanded());
        }

        // Group 1, child 1 is the second member of the first department. Its card must carry the
        // ID "bob".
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
        // The view-mode menu item switches between the tree and drill-down modes. The test checks
        // the stored setting each time, not just the fragment on screen.
        shadowOf(main.get()).clickMenuItem(R.id.action_view_mode);
        idle(1);
        assertEquals(ListViewType.DRAWER, SettingsStore.getOrganizationType());
        OrganizationFragment drawer = fragment(main.get(), OrganizationFragment.class);
        assertNotNull(drawer);
        ViewGroup pages = drawer.getView().findViewById(R.id.fl_org);
        // The path bar lists one name per page on the stack.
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
        // There are two path entries: the first page plus the Sales page.
        assertEquals(2, path.getAdapter().getItemCount());

        // the path bar's first name goes back to the first page
        row(path, 0).findViewById(R.id.tv_name).performClick();
        idle(1);
        assertEquals(1, pages.getChildCount());
        assertEquals(1, path.getAdapter().getItemCount());

        // a member opens the card
        page = (ViewGroup) pages.getChildAt(0);
        // The member's click target is contentLayout inside the row, not the row view itself.
        row(page.findViewById(R.id.lv_org_right), 1).findViewById(R.id.contentLayout).performClick();
        idle(1);
        MemberProfileDialog card = fragment(main.get(), MemberProfileDialog.class);
        assertEquals("bob", ((TextView) card.getView().findViewById(R.id.tvID)).getText().toString());
        // Closes the card before switching modes, so the fragment lookups below see no leftover
        // dialog.
        card.dismiss();
        idle(1);

        shadowOf(main.get()).clickMenuItem(R.id.action_view_mode);
        idle(1);
        // The second toggle restores the tree. The drill-down fragment must be gone, not just
        // hidden, since fragment() finds any added instance.
        assertEquals(ListViewType.EXPENDABLE_LIST, SettingsStore.getOrganizationType());
        assertNotNull(fragment(main.get(), OrgFragment.class));
        assertEquals(null, fragment(main.get(), OrganizationFragment.class));
    }

    // ---------------------------------------------------------------------------------------------
    // 3. scope

    /** Picks a line of the pop-up the last tap opened. */
    static void pickFromPopup(int position) {
        // Reads the latest popup window that the application shadow recorded. A tap that opens no
        // popup fails here instead of reusing an older one.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        // The popup's content is searched depth-first for its first ListView.
        ListView lines = findList(popup.getContentView());
        // Passes the laid-out child view when one exists and null otherwise. The position doubles
        // as the item id.
        lines.performItemClick(lines.getChildCount() > position ? lines.getChildAt(position) : null, position, position);
        idle(1);
    }

    static ListView findList(View view) {
        // The same depth-first walk as shownText, but it returns at the first ListView found, or
        // null if there is none.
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
        // The first tab's title takes the chosen list's name.
        assertEquals("Favourites", ((com.google.android.material.tabs.TabLayout) main.get().findViewById(R.id.tabLayout))
                .getTabAt(0).getText().toString());
        // The scoped tree keeps the own-row group and shows the list's group with its one member
        // instead of the company's departments.
        assertEquals(java.util.Arrays.asList(": Alice Kim", "Close team: Bob Lee"), rows(tree));

        // back to the whole company
        shadowOf(main.get()).clickMenuItem(R.id.action_my_list);
        pickFromPopup(0);
        assertEquals(3, rows(tree).size());
    }

    // ---------------------------------------------------------------------------------------------
    // 4. search

    /** Real time for the filter's own thread, the looper's clock keeping pace. */
    static void settle() throws InterruptedException {
        // Each round sleeps 50 ms of real time so the filter's thread can finish, then idles the
        // looper once so its posted results run. Ten rounds give about 500 ms in all.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle(1);
        }
    }

    /** Types a keyword into the search bar and returns the names the results show. */
    static List<String> search(SearchFragment search, String keyword) throws InterruptedException {
        ((EditText) search.getView().findViewById(R.id.etSearch)).setText(keyword);
        // The filter runs off the main thread after the text changes, so results are read only
        // after settle.
        settle();
        List<String> names = new ArrayList<>();
        RecyclerView results = search.getView().findViewById(R.id.recyclerView);
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            // Names come from each result's tvName. Every row must be bindable, which row ensures.
            names.add(((TextView) row(results, i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    static void searchBy(SearchFragment search, SearchType type) throws InterruptedException {
        // The filter button opens a pop-up whose lines are expected in SearchType's declaration
        // order, since the ordinal is used as the line index.
        search.getView().findViewById(R.id.btnFilter).performClick();
        pickFromPopup(type.ordinal());
    }

    @Test
    public void theSearchBarFindsAMemberAndAnEmptyKeywordLeavesTheTree() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        SearchFragment search = fragment(main.get(), SearchFragment.class);
        // Lets the fragment's initial loading finish before the first keyword, so it cannot
        // overwrite the first search's results.
        settle();

        assertEquals(java.util.Arrays.asList("Bob Lee"), search(search, "bob"));
        RecyclerView results = search.getView().findViewById(R.id.recyclerView);
        // Tapping a search result opens the same member card as a tap in the tree.
        row(results, 0).performClick();
        idle(1);
        assertEquals("bob", ((TextView) fragment(main.get(), MemberProfileDialog.class).getView().findViewById(R.id.tvID))
                .getText().toString());

        // Clearing the keyword must empty the results and leave the tree's three groups in place.
        search.getView().findViewById(R.id.ivClear).performClick();
        settle();
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(3, rows(fragment(main.get(), OrgFragment.class).getView().findViewById(R.id.TreeView)).size());
    }

    @Test
    public void eachSearchKindLooksOnlyAtItsOwnFields() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        SearchFragment search = fragment(main.get(), SearchFragment.class);
        settle();

        // all kinds: e-mail matches everyone, a name part one
        assertEquals(3, search(search, "example.com").size());
        assertEquals(java.util.Arrays.asList("Carol Park"), search(search, "PARK"));

        searchBy(search, SearchType.NAME);
        assertEquals(java.util.Arrays.asList("Alice Kim"), search(search, "alice"));
        // In name mode a department name matches nobody.
        assertEquals(0, search(search, "sales").size());

        // the stored numbers' hyphens do not count; the keyword's do
        searchBy(search, SearchType.PHONE);
        // The own landline "02-000-0100" becomes "020000100" once its hyphens are removed, and
        // that contains "0000100". "000-0100" matches nothing because the keyword keeps its
        // hyphen.
        assertEquals(java.util.Arrays.asList("Alice Kim"), search(search, "0000100"));
        assertEquals(0, search(search, "000-0100").size());
        // In phone mode a name matches nobody.
        assertEquals(0, search(search, "alice").size());

        // a member's department is the group with the ones above it
        searchBy(search, SearchType.DEPARTMENT);
        assertEquals(java.util.Arrays.asList("Carol Park"), search(search, "sales"));
        // Both departments sit under the top group, so every member's department text contains it
        // and all three match.
        assertEquals(3, search(search, "head office").size());

        searchBy(search, SearchType.EMAIL);
        assertEquals(java.util.Arrays.asList("Bob Lee"), search(search, "bob@"));
        // In e-mail mode, "bob@" matches one address, while a surname that appears in no address
        // matches nobody.
        assertEquals(0, search(search, "Kim").size());
    }

    // ---------------------------------------------------------------------------------------------
    // 5. member card

    static MemberProfileDialog card(ActivityController<MainAct> main, int group, int child) throws InterruptedException {
        // Taps through tapChild in the main tree and returns the first card fragment found. If an
        // earlier card is still added, that earlier one would be returned instead.
        tapChild(fragment(main.get(), OrgFragment.class).getView().findViewById(R.id.TreeView), group, child);
        return fragment(main.get(), MemberProfileDialog.class);
    }

    static String shown(MemberProfileDialog card, int id) {
        // Reads a card field as plain text. A missing id would throw here.
        return ((TextView) card.getView().findViewById(id)).getText().toString();
    }

    static void pickFromDialog(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idle(1);
    }

    @Test
    public void theCardShowsTheMemberAndItsActionsReachTheirScreens() throws Exception {
        startServer(c -> {
            try {
                // Members[1] is the member the tree shows at group 1, child 1 (key 101). He gets
                // two numbers and a status message, so the card has to offer a choice when
                // dialing.
                c.getJSONArray("Members").getJSONObject(1).put("MobilePhone", "010-1111-0101")
                        .put("TelePhone", "02-111-0101").put("StateMessage", "On leave");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loggedIn();
        MemberProfileDialog card = card(main, 1, 1);
        assertEquals("Bob Lee", shown(card, R.id.tvName));
        assertEquals("010-1111-0101", shown(card, R.id.tvPhone));
        assertEquals("02-111-0101", shown(card, R.id.tvTel));
        assertEquals("On leave", shown(card, R.id.tvStateMessage));

        // A long click on the ID copies it to the clipboard as the first item of the primary clip.
        card.getView().findViewById(R.id.tvID).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("bob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // two numbers: the user picks the mobile one to dial
        card.getView().findViewById(R.id.llTel).performClick();
        pickFromDialog(1);
        Intent chooser = shadowOf(main.get()).getNextStartedActivity();
        // Dialing goes through a chooser intent, and the real tel: intent is nested in its
        // EXTRA_INTENT.
        assertEquals("tel:010-1111-0101", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString());

        card.getView().findViewById(R.id.ivAddressSave).performClick();
        Intent contact = shadowOf(main.get()).getNextStartedActivity();
        // Saving to the address book starts an ACTION_INSERT intent filled with the member's name
        // and e-mail.
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("Bob Lee", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("bob@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        card.getView().findViewById(R.id.llMessage).performClick();
        Intent write = started(MessageSendAct.class);
        assertEquals(101L, write.getLongExtra(ExtraKey.MEMBER_KEY.name(), 0));
        // Writing a message passes the member's key (101) and the SEND_WITH_MEMBER write mode as
        // extras.
        assertEquals(WriteMode.SEND_WITH_MEMBER.name(), write.getStringExtra(ExtraKey.MESSAGE_WRITE_TYPE.name()));

        // The card is opened again from the tree before each of the following actions.
        card(main, 1, 1).getView().findViewById(R.id.llNote).performClick();
        assertNotNull(started(MyNoteAct.class));

        // Bob shares a room with Alice: his chat opens it (a member with none: the next test)
        card(main, 1, 1).getView().findViewById(R.id.llChat).performClick();
        pickFromDialog(0);
        assertEquals(3000L, started(ChatAct.class).getLongExtra(ExtraKey.ROOM_KEY.name(), 0));

        // the own card offers editing
        card = card(main, 0, 0);
        // Only the own card shows llMyMenu, which holds the edit entry.
        assertEquals(View.VISIBLE, card.getView().findViewById(R.id.llMyMenu).getVisibility());
        card.getView().findViewById(R.id.llModify).performClick();
        assertNotNull(started(MemberProfileModifyAct.class));
    }

    @Test
    public void aChatFromTheCardWithNoRoomYetCreatesTheRoomWithTheFirstChat() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        // Group 2, child 0 is the member with key 102, who shares no room with the user yet.
        card(main, 2, 0).getView().findViewById(R.id.llChat).performClick();
        pickFromDialog(0);
        ChatAct chat = open(ChatAct.class, started(ChatAct.class));
        ((EditText) chat.findViewById(R.id.etInputText)).setText("Hi Carol");
        chat.findViewById(R.id.tvSend).performClick();
        // Waits until the sent text is shown as the last chat row. The room is created on the
        // server only when this first message is sent.
        waitFor(() -> rows(chat).stream().anyMatch(row -> row.endsWith("|Hi Carol")));
        assertTrue(rows(chat).toString(), rows(chat).get(rows(chat).size() - 1).endsWith("|Hi Carol"));
        // The server must have seen exactly one request with code 3100 for this send.
        assertEquals(1, MessengerServer.requests(3100));

        // the room is Alice's and Carol's, at the server and in the room list
        long room = ChatHelper.getRoomList(20, "").get(0).getKey();
        // The new room holds the user (100) and the other member (102).
        assertEquals(java.util.Arrays.asList(100L, 102L), ChatHelper.getMemberKeys(room));
        assertEquals("Hi Carol", MessengerServer.lastChat(room).getString("Contents"));
        ((androidx.viewpager.widget.ViewPager) main.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        idle(1);
        RecyclerView rooms = fragment(main.get(), com.pelvomex.officemessenger.ui.main.chat.RoomListFragment.class)
                .getView().findViewById(R.id.recyclerView);
        assertTrue(shownRows(rooms).get(0), shownRows(rooms).get(0).contains("Hi Carol"));
    }

    @Test
    public void aSecretChatIsOfferedOnlyWhereThePolicyAllowsIt() throws Exception {
        startServer(c -> {
            try {
                c.getJSONObject("Policy").put("SecretChat", false);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loggedIn();
        card(main, 2, 0).getView().findViewById(R.id.llChat).performClick();
        // no choice: a normal chat opens at once
        Intent chat = started(ChatAct.class);
        assertNotNull(chat);
        // A normal chat opens with no ROOM_TYPE extra at all.
        assertEquals(null, chat.getStringExtra(ExtraKey.ROOM_TYPE.name()));
    }

    // ---------------------------------------------------------------------------------------------
    // 8. own profile: status message, phones

    /** The own card's edit button, then the row of one field, typed and confirmed. */
    private MemberProfileModifyAct editOwn(ActivityController<MainAct> main, int row, String value) throws Exception {
        // Opens the own card (group 0, child 0), then its edit screen, then the detail screen for
        // one row.
        card(main, 0, 0).getView().findViewById(R.id.llModify).performClick();
        MemberProfileModifyAct modify = open(MemberProfileModifyAct.class, started(MemberProfileModifyAct.class));
        modify.findViewById(row).performClick();
        MemberProfileModifyDetailAct detail = open(MemberProfileModifyDetailAct.class, started(MemberProfileModifyDetailAct.class));
        // An empty value is entered with the clear button instead of setText(""), as a user would
        // do it.
        if (value.isEmpty()) {
            detail.findViewById(R.id.ivClear).performClick();
        } else {
            ((EditText) detail.findViewById(R.id.edText)).setText(value);
        }
        // The confirm menu item must finish the detail screen at once. The server round trip is
        // awaited by the callers.
        shadowOf(detail).clickMenuItem(R.string.common_ok);
        assertTrue(detail.isFinishing());
        // Returns the edit screen opened by this call. It stays open under the screens that
        // follow.
        return modify;
    }

    /** The app goes to the background and a notification opens LoginAct: the saved session logs in again. */
    private ActivityController<MainAct> loginAgain(ActivityController<MainAct> main) throws Exception {
        // Sends the main screen to the background before LoginAct is opened, as a notification tap
        // would.
        leave(main);
        open(LoginAct.class, new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        // LoginAct must start MainAct by itself from the saved session, without input from the
        // user.
        Intent next = started(MainAct.class);
        assertNotNull(next);
        // The new main screen is built from the intent LoginAct started and added to opened with
        // the other activities this test opened.
        ActivityController<MainAct> again = Robolectric.buildActivity(MainAct.class, next).setup();
        opened.add(again);
        // Waits for the second request with code 1006, which is the new login's sync. This assumes
        // exactly one earlier login in the test.
        waitFor(() -> MessengerServer.requests(1006) == 2);
        idle(1);
        return again;
    }

    @Test
    public void aNewStatusMessageAndMobileNumberReachTheServerAndComeBack() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        MemberProfileModifyAct modify = editOwn(main, R.id.stateMessageLayout, "In Busan today");
        // The edit screen's status text changes only after the server round trip, so the test
        // waits before asserting.
        waitFor(() -> "In Busan today".equals(text(modify, R.id.stateMessageText)));
        assertEquals("In Busan today", text(modify, R.id.stateMessageText));
        editOwn(main, R.id.phoneLayout, "010-9999-0100");
        waitFor(() -> "010-9999-0100".equals(text(modify, R.id.phoneText)));
        // Changing the mobile number leaves the landline "02-000-0100" as it was.
        assertEquals("02-000-0100", text(modify, R.id.telText));
        MemberProfileDialog card = card(main, 0, 0);
        assertEquals("In Busan today", shown(card, R.id.tvStateMessage));
        assertEquals("010-9999-0100", shown(card, R.id.tvPhone));

        card.getView().findViewById(R.id.ivClose).performClick();
        idle(1);

        // a device with none of it stored: the next login's organization sync brings it
        ChatHelper.updateMemberInfo(100, "alice@example.com", "", "", "");
        ChatHelper.setMemberVersion(0);
        main = loginAgain(main);
        card = card(main, 0, 0);
        assertEquals("In Busan today", shown(card, R.id.tvStateMessage));
        assertEquals("010-9999-0100", shown(card, R.id.tvPhone));
        // All three fields come back after the new login, including the landline that was never
        // edited.
        assertEquals("02-000-0100", shown(card, R.id.tvTel));
        card.getView().findViewById(R.id.ivClose).performClick();
        idle(1);
    }

    @Test
    public void anEmptyStatusMessageHidesItsLine() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        ExpandableListView tree = fragment(main.get(), OrgFragment.class).getView().findViewById(R.id.TreeView);
        View ownRow = tree.getExpandableListAdapter().getChildView(0, 0, false, null, tree);
        // The own row in the fixture starts with a visible status message.
        assertEquals(View.VISIBLE, ownRow.findViewById(R.id.tvMyStateMessage).getVisibility());

        editOwn(main, R.id.stateMessageLayout, "");
        // Waits on the stored value in ChatHelper, not on a view, then idles once so the UI
        // catches up.
        waitFor(() -> ChatHelper.getMemberInfo(100).getStateMessage().isEmpty());
        idle(1);
        // Builds the own row again from the adapter, so the result reflects the stored data and
        // not a view drawn earlier.
        ownRow = tree.getExpandableListAdapter().getChildView(0, 0, false, null, tree);
        assertEquals(View.GONE, ownRow.findViewById(R.id.tvMyStateMessage).getVisibility());
        MemberProfileDialog card = card(main, 0, 0);
        assertEquals(View.GONE, card.getView().findViewById(R.id.tvStateMessage).getVisibility());
        card.getView().findViewById(R.id.ivClose).performClick();
        idle(1);
    }

    // ---------------------------------------------------------------------------------------------
    // 9. presence and do-not-disturb

    /** The More tab's presence and do-not-disturb row. */
    private static View statusRow(ActivityController<MainAct> main) {
        ((androidx.viewpager.widget.ViewPager) main.get().findViewById(R.id.viewPager)).setCurrentItem(4);
        idle(1);
        RecyclerView list = fragment(main.get(), com.pelvomex.officemessenger.ui.main.etc.EtcFragment.class)
                .getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The status row is the first row that contains statusLayout.
            if (row(list, i).findViewById(R.id.statusLayout) != null) return row(list, i);
        }
        // Fails the test when no row has a statusLayout, instead of returning null.
        throw new AssertionError("no status row");
    }

    @Test
    public void presenceAndDoNotDisturbFollowTheServerAndOutlastTheSession() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        View status = statusRow(main);
        assertEquals(main.get().getString(R.string.user_state_online), text(status, R.id.statusText));
        // The mail switch starts off.
        assertFalse(((CompoundButton) status.findViewById(R.id.mailSwitch)).isChecked());

        status.findViewById(R.id.statusLayout).performClick();
        idle(1);
        // The presence dialog's taskRow sets the busy state.
        ShadowDialog.getLatestDialog().findViewById(R.id.taskRow).performClick();
        // Looks the status row up again on every check, since the list may rebind and replace the
        // earlier row view.
        waitFor(() -> main.get().getString(R.string.user_state_busy).equals(text(statusRow(main), R.id.statusText)));
        assertEquals(main.get().getString(R.string.user_state_busy), text(statusRow(main), R.id.statusText));

        statusRow(main).findViewById(R.id.mailSwitch).performClick();
        // Toggling the mail switch sends exactly one request with code 8400. Once that is sent,
        // the push switch must be enabled.
        waitFor(() -> MessengerServer.requests(8400) == 1);
        assertTrue(((CompoundButton) statusRow(main).findViewById(R.id.pushSwitch)).isEnabled());

        // the next login takes both from the server, not from what this session held
        SessionState.setDnd(false);
        ActivityController<MainAct> again = loginAgain(main);
        View next = statusRow(again);
        // The resource strings are read through the old activity, since resources do not depend on
        // which screen is used.
        assertEquals(main.get().getString(R.string.user_state_busy), text(next, R.id.statusText));
        assertTrue(((CompoundButton) next.findViewById(R.id.mailSwitch)).isChecked());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------------------------------------
    // 8, 9: what other members (or the member's other devices) change reaches this screen live

    /** A member's row as the tree shows it now, laid out as on a tall screen (a row not redrawn keeps its old view). */
    static View shownChild(ExpandableListView tree, int group, int child) {
        // The width is fixed at 480 and the height made very tall, so every expanded row is a
        // child of the tree.
        tree.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        tree.layout(0, 0, 480, 20000);
        int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The list's children start at its first visible position, so the flat position is offset
        // by it. A group that is not expanded gives no valid row here.
        return tree.getChildAt(flat - tree.getFirstVisiblePosition());
    }

    @Test
    public void anotherMembersNewStatusMessageShowsInTheTreeLive() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        ExpandableListView tree = fragment(main.get(), OrgFragment.class).getView().findViewById(R.id.TreeView);
        // Expands the department so its second member's row exists as a child view.
        tapGroup(tree, 1);
        // The member starts with no status message, so its line is GONE.
        assertEquals(View.GONE, shownChild(tree, 1, 1).findViewById(R.id.tvStateMessage).getVisibility());

        // Sends a request with code 2211 as member 101, which updates his fields while the test
        // watches the row already drawn.
        MessengerServer.request(101, 2211, new JSONObject().put("Email", "bob@example.com").put("MobilePhone", "")
                .put("StateMessage", "Back at three").put("TelePhone", ""));
        // Reads the row through shownChild each time, so the check passes only once the tree has
        // redrawn that row.
        waitFor(() -> "Back at three".equals(text(shownChild(tree, 1, 1), R.id.tvStateMessage)));
        assertEquals("Back at three", text(shownChild(tree, 1, 1), R.id.tvStateMessage));
        assertEquals(View.VISIBLE, shownChild(tree, 1, 1).findViewById(R.id.tvStateMessage).getVisibility());
    }

    @Test
    public void anotherMembersRemovedPhotoLeavesHisOpenCardLive() throws Exception {
        // An 8×8 PNG compressed in memory serves as the member's photo in the fixture.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        startServer(c -> {
            try {
                // Stores the PNG as Base64 under Members[1] ProfileImage, so the member with key
                // 101 has a photo at sync.
                c.getJSONArray("Members").getJSONObject(1).put("ProfileImage", java.util.Base64.getEncoder().encodeToString(png.toByteArray()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loggedIn();
        // The thumbnail path comes from ProjectCache, and the file appears only after the photo is
        // downloaded.
        File thumb = new File(ProjectCache.getMember(101).getProfileFilePath());
        waitFor(thumb::exists);
        ImageView avatar = card(main, 1, 1).getView().findViewById(R.id.ivProfile);
        // A drawable created from no resource id (0 or less) is the loaded photo, not one of the
        // app's drawables.
        waitFor(() -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() <= 0);
        assertTrue(shadowOf(avatar.getDrawable()).getCreatedFromResId() <= 0); // the photo, not an app drawable

        // A request with code 2210 from member 101 removes his photo while his card is open.
        MessengerServer.request(101, 2210, new JSONObject());
        // The open card's avatar must switch to the default drawable without being reopened.
        waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.drawable.pro_bg_photo_default);
        assertEquals(R.drawable.pro_bg_photo_default, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // The cached thumbnail file is deleted as well.
        assertFalse(thumb.exists());
    }

    static int stateIcon(View view) {
        // Returns the resource id that the ivState drawable was created from, and works for both a
        // tree row and a card.
        return shadowOf(((ImageView) view.findViewById(R.id.ivState)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void anotherMembersPresenceShowsInTheTreeAndOnHisOpenCardLive() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        ExpandableListView tree = fragment(main.get(), OrgFragment.class).getView().findViewById(R.id.TreeView);
        MemberProfileDialog card = card(main, 1, 1);
        // Before any presence event the member shows the logout icon.
        assertEquals(R.drawable.main_icon_p_logout, stateIcon(shownChild(tree, 1, 1)));

        // A request with code 8201 from member 101 with State "Conference" must change both the
        // open card and the tree row to the meeting icon.
        MessengerServer.request(101, 8201, new JSONObject().put("State", "Conference"));
        waitFor(() -> stateIcon(card.getView()) == R.drawable.profile_ic_meeting_color);
        assertEquals(R.drawable.profile_ic_meeting_color, stateIcon(card.getView()));
        assertEquals(R.drawable.profile_ic_meeting_color, stateIcon(shownChild(tree, 1, 1)));
    }

    @Test
    public void presenceAndDoNotDisturbSetOnTheMembersOtherDeviceFollowHere() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        assertEquals(main.get().getString(R.string.user_state_online), text(statusRow(main), R.id.statusText));

        // Both requests are sent as member 100, the user, as another device of the user would send
        // them.
        MessengerServer.request(100, 8201, new JSONObject().put("State", "Outside"));
        // With DnD true and DnDIM false, the mail switch ends checked and the push switch
        // unchecked.
        MessengerServer.request(100, 8400, new JSONObject().put("DnD", true).put("DnDIM", false));
        // Waits on the mail switch, which is set by the later request, before reading both values.
        waitFor(() -> ((CompoundButton) statusRow(main).findViewById(R.id.mailSwitch)).isChecked());
        View status = statusRow(main);
        assertEquals(main.get().getString(R.string.user_state_outside), text(status, R.id.statusText));
        assertTrue(((CompoundButton) status.findViewById(R.id.mailSwitch)).isChecked());
        assertFalse(((CompoundButton) status.findViewById(R.id.pushSwitch)).isChecked());
    }

    // ---------------------------------------------------------------------------------------------
    // 7. own photo

    @Test
    public void aPhotoFromTheGalleryGoesToTheFileServerAndComesBackThenIsRemoved() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        // The edit screen is reached from the own card's llModify, as in editOwn.
        card(main, 0, 0).getView().findViewById(R.id.llModify).performClick();
        MemberProfileModifyAct modify = open(MemberProfileModifyAct.class, started(MemberProfileModifyAct.class));

        // Writes a real PNG to a temp file, so the picked photo's bytes can be compared with the
        // stored copy later.
        File picked = File.createTempFile("picked", ".png");
        picked.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        modify.findViewById(R.id.photoLayout).performClick();
        pickFromDialog(0);
        Intent gallery = shadowOf(modify).getNextStartedActivityForResult().intent;
        // Returns the gallery result with a file URI for the temp PNG.
        shadowOf(modify).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // the photo comes back from the file server as the member's own
        File own = new File(ProjectCache.getMember(100).getProfileFilePath());
        // Waits until the member is marked as having a photo and the file exists at the member's
        // profile path.
        waitFor(() -> ProjectCache.getMember(100).isProfile() && own.exists());
        assertTrue(ProjectCache.getMember(100).isProfile());
        // The stored file must match the picked file byte for byte, so the round trip through the
        // file server keeps the content unchanged.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(own.toPath())));

        modify.findViewById(R.id.photoLayout).performClick();
        pickFromDialog(2);
        // Waits for exactly one request with code 2210 and for the stored flag to clear.
        waitFor(() -> MessengerServer.requests(2210) == 1 && !ChatHelper.getMemberInfo(100).isProfile());
        assertFalse(ChatHelper.getMemberInfo(100).isProfile());
        assertFalse(own.exists());
        // The edit screen falls back to the default photo drawable.
        assertEquals(R.drawable.pro_bg_photo_default,
                shadowOf(((ImageView) modify.findViewById(R.id.photoImage)).getDrawable()).getCreatedFromResId());
    }

    // ---------------------------------------------------------------------------------------------
    // 6. member picking

    /** The picker's tree: a group tap picks (or drops) all of the group's members. */
    static void pickGroup(SelectMemberAct picker, int group) throws InterruptedException {
        // Tapping a group header in the picker's tree selects the group's members, and tapping it
        // again deselects them.
        tapGroup(fragment(picker, MemberTreeFragment.class).getView().findViewById(R.id.TreeView), group);
    }

    @Test
    public void recipientsPickedInTheTreeComeBackToTheMessage() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loggedIn();
        card(main, 1, 1).getView().findViewById(R.id.llMessage).performClick();
        MessageSendAct write = open(MessageSendAct.class, started(MessageSendAct.class));
        // The member whose card was used is the first recipient.
        assertEquals("Bob Lee", text(write, R.id.tvReceiveMember));

        write.findViewById(R.id.ivAddReceiveMember).performClick();
        // The add button starts the picker for a result, and the same intent is reused to deliver
        // the result below.
        Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
        SelectMemberAct picker = open(SelectMemberAct.class, pick);
        // Carol found by the picker's search bar: a tap picks her
        SearchFragment search = fragment(picker, SearchFragment.class);
        settle();
        assertEquals(java.util.Arrays.asList("Carol Park"), search(search, "carol"));
        // Tapping a search result in the picker selects the member without opening a card.
        row(search.getView().findViewById(R.id.recyclerView), 0).performClick();
        idle(1);
        picker.findViewById(R.id.okButton).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The result lists member keys as strings: the first recipient (101) carried into the
        // picker, then the one just picked (102).
        assertEquals(java.util.Arrays.asList("101", "102"), result.getStringArrayListExtra(ExtraKey.ARR_STR_SELECT_MEMBER.name()));

        shadowOf(write).receiveResult(pick, Activity.RESULT_OK, result);
        // The returned keys become the recipient line, with names joined by ", ".
        assertEquals("Bob Lee, Carol Park", text(write, R.id.tvReceiveMember));
    }

    /** Picks both groups (too many), then drops Development: the first OK is refused with the limit, the second taken. */
    private SelectMemberAct pickOverThenUnder(SelectMemberAct.SelectType type, int limitText, boolean hideSelf) throws Exception {
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SelectMemberAct.class)
                .putExtra(ExtraKey.TYPE.name(), type.name());
        if (hideSelf) {
            // Hiding the user (key 100) removes the user's row, but the user still counts toward
            // the limit.
            pick.putStringArrayListExtra(ExtraKey.ARR_STR_HIDDEN_MEMBER.name(), new ArrayList<>(java.util.Arrays.asList("100")));
        }
        SelectMemberAct picker = open(SelectMemberAct.class, pick);
        pickGroup(picker, 0);
        pickGroup(picker, 1);
        picker.findViewById(R.id.okButton).performClick();
        idle(1);
        assertFalse(picker.isFinishing());
        // The refusal toast includes the limit of 2, formatted into the purpose's own message.
        assertEquals(picker.getString(limitText, 2), ShadowToast.getTextOfLatestToast());

        // Tapping group 0 again drops its members. Only then is the count low enough for the
        // second OK.
        pickGroup(picker, 0);
        picker.findViewById(R.id.okButton).performClick();
        idle(1);
        return picker;
    }

    @Test
    public void eachPurposeRefusesMoreMembersThanItsCompanyLimit() throws Exception {
        startServer(c -> {
            try {
                // All three purposes get a limit of 2. Video calls are switched on so their picker
                // can be used.
                c.getJSONObject("Policy").put("RoomMemberLimit", 2).put("MessageMemberLimit", 2)
                        .put("VideoCall", true).put("VideoCallLimit", 2);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Logs in only so the organization data exists. The main screen itself is not used.
        loggedIn();
        // the user counts as one of the members
        SelectMemberAct room = pickOverThenUnder(SelectMemberAct.SelectType.ROOM_NORMAL, R.string.Chat_Member_Limit_Over_Text, false);
        assertTrue(room.isFinishing());
        // Only member 102 remains picked, so group 0 is the group without him.
        assertEquals(java.util.Arrays.asList("102"),
                shadowOf(room).getResultIntent().getStringArrayListExtra(ExtraKey.ARR_STR_SELECT_MEMBER.name()));
        assertTrue(pickOverThenUnder(SelectMemberAct.SelectType.MESSAGE, R.string.Message_Member_Limit_Over_Text, false)
                .isFinishing());
        // a meeting's caller hides the user, who still counts; under the limit the room's title is asked
        SelectMemberAct video = pickOverThenUnder(SelectMemberAct.SelectType.VIDEO, R.string.video_call_limit_over_text, true);
        // The video picker stays open under the limit and shows a dialog, where the room title is
        // asked.
        assertFalse(video.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void inDrillDownModeThePickerChecksAMemberOnItsPage() throws Exception {
        startServer(c -> { });
        loggedIn();
        // Setting drill-down mode before the picker opens makes the picker use
        // MemberSelectFragment's pages instead of the tree.
        SettingsStore.setOrganizationType(ListViewType.DRAWER);
        SelectMemberAct picker = open(SelectMemberAct.class, new Intent(RuntimeEnvironment.getApplication(), SelectMemberAct.class)
                .putExtra(ExtraKey.TYPE.name(), SelectMemberAct.SelectType.ROOM_NORMAL.name()));
        ViewGroup pages = fragment(picker, MemberSelectFragment.class).getView().findViewById(R.id.fl_org);
        // The top page is the last child of fl_org. Its right list holds the members.
        RecyclerView members = pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.lv_org_right);
        List<String> shownMembers = shownRows(members);
        int bob = 0;
        while (!shownMembers.get(bob).startsWith("Bob Lee")) bob++;
        // Tapping the row's contentLayout selects the member in picker mode instead of opening a
        // card.
        row(members, bob).findViewById(R.id.contentLayout).performClick();
        idle(1);

        picker.findViewById(R.id.okButton).performClick();
        assertTrue(picker.isFinishing());
        // Only the one selected member's key is returned.
        assertEquals(java.util.Arrays.asList("101"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(ExtraKey.ARR_STR_SELECT_MEMBER.name()));
    }
}
