/*
 * Robolectric tests that drive the Messages tab of MainAct, and the screens it starts, against
 * MessengerServer; each test shapes the company data through the lambda it gives to startServer.
 * The private helpers turn UI steps into calls: messageTab reaches the list, row lays the list out
 * and finds a row by its shown text, and choose and confirm press items and buttons in the newest
 * AlertDialog. The base class's open, started and waitFor bring up the started screens and poll
 * conditions. Results are checked on screen and through MessengerServer.requests, which counts
 * calls by request code, so most tests assert exact or minimum counts after they act.
 */
package com.pelvomex.officemessenger.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ServerTestBase;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.projectlib.ui.MyRichEditor;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.ui.main.message.MessageMemberListAct;
import com.pelvomex.officemessenger.ui.main.message.MessageSendAct;
import com.pelvomex.officemessenger.ui.main.message.detail.MessageViewAct;
import com.pelvomex.officemessenger.ui.selectMember.SelectMemberAct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The message box jobs from LoginAct, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends ServerTestBase {

    /** Logs in and taps the Messages tab; returns the message list once it shows a row with the text. */
    private RecyclerView messageTab(ActivityController<MainAct> main, String text) throws Exception {
        // Nothing is tapped until request 1006 has been counted once. Tab 2 is selected before the
        // list view is looked up.
        waitFor(() -> MessengerServer.requests(1006) == 1);
        ((TabLayout) main.get().findViewById(R.id.tabLayout)).getTabAt(2).select();
        RecyclerView list = main.get().findViewById(R.id.lvMessageList);
        // With no item animator, a removed row leaves the RecyclerView at once instead of staying
        // while it animates out, so row() stops finding a deleted row as soon as the adapter drops
        // it.
        list.setItemAnimator(null);
        // A null text skips the wait, for tests whose rows are checked later or come from another
        // tab.
        if (text != null) waitFor(() -> row(list, text) != null);
        return list;
    }

    /** The message tab's own views (the other tabs have search boxes and filters too). */
    private static View box(ActivityController<MainAct> main) {
        // The search box and filter button are looked up under the list's parent, so views with
        // the same ids on other tabs are not matched.
        return (View) main.get().findViewById(R.id.lvMessageList).getParent();
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** The text of the last toast, once the program has posted it. */
    private static String toast() {
        // The latest toast is read only after idle(1), so a toast queued by the tap just before
        // can appear first. ShadowToast gives null when no toast was shown.
        idle(1);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The list row whose texts hold the text, or null. */
    private static View row(RecyclerView list, String text) {
        // The list gets a fixed size of 480 by 4000 pixels and is laid out on each call, so the
        // RecyclerView binds children for whatever its adapter holds now. Only these laid-out
        // children are searched: a row that falls below 4000 pixels counts as absent. Inside
        // waitFor, this re-layout is what lets a changed adapter show up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // The match runs on the joined texts of the whole row, so any TextView inside it
            // (title, sender, contents or date) can supply the text.
            if (shownTexts(child).contains(text)) return child;
        }
        return null;
    }

    private static String shownTexts(View view) {
        // Each TextView's text gets a trailing "|" so the texts of neighbouring views cannot join
        // into a false match: "Item" and " k" give "Item| k|", which does not contain "Item k".
        // Views that are neither a TextView nor a ViewGroup add nothing.
        if (view instanceof android.widget.TextView) return ((android.widget.TextView) view).getText().toString() + "|";
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.append(shownTexts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }


    /** A message of the test's company: from, to, contents, with more fields as name/value pairs. */
    private static JSONObject message(long from, long to, String contents, Object... more) throws JSONException {
        // Builds the JSON a message takes in the company data: a sender key, a one-element
        // ReceiveMembers array and the contents. Callers append more receivers to that array
        // afterwards.
        JSONObject m = new JSONObject().put("MemberKey", from).put("ReceiveMembers", new JSONArray().put(to)).put("Contents", contents);
        // Extra arguments are read as key/value pairs, so ("Important", true) adds "Important":
        // true. An odd count fails with an index error, and a key that is not a String fails with
        // a cast error.
        for (int i = 0; i < more.length; i += 2) m.put((String) more[i], more[i + 1]);
        return m;
    }

    private static void messages(JSONObject company, JSONObject... list) {
        try {
            // Replaces any Messages array the company already had. A JSONException is rethrown
            // unchecked so the call can sit inside the startServer lambda.
            company.put("Messages", new JSONArray(Arrays.asList(list)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the item with this text in the chooser (or the filter list) the screen shows. */
    private static void choose(String item) throws InterruptedException {
        // Waits until the newest dialog is a showing AlertDialog, then renders each adapter item
        // to search its texts, so both chooser lists and filter lists can be matched.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (shownTexts(items.getAdapter().getView(i, null, items)).contains(item)) {
                // The click reaches the list's item listener with position and id both set to i,
                // and no view.
                items.performItemClick(null, i, i);
                dialog.dismiss();
                idle(1);
                return;
            }
        }
        // A missing item throws AssertionError and leaves the dialog open. One test uses this to
        // prove an item is not offered and then chooses from the same dialog.
        throw new AssertionError("no " + item + " in " + dialog);
    }

    /** Presses OK on the confirm dialog showing. */
    private static void confirm() throws InterruptedException {
        // Presses the positive button of whichever AlertDialog is newest and showing, so call it
        // only after the action that opens the confirm dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
    }

    /** Taps a row of the list and opens the detail screen it starts. */
    private MessageViewAct openRow(RecyclerView list, String text) throws InterruptedException {
        // The tap goes to llContents, the row's contents area, not the row itself. The started
        // intent is opened as a real screen and returned once its sender name has text.
        row(list, text).findViewById(R.id.llContents).performClick();
        Intent view = started(MessageViewAct.class);
        assertNotNull(view);
        MessageViewAct act = open(MessageViewAct.class, view);
        waitFor(() -> text(act, R.id.tvSenderName).length() > 0);
        return act;
    }

    /** An unread row shows its marks. */
    private static boolean bold(View row) {
        // Unread is judged by llAction's visibility, not by the text style: VISIBLE counts as
        // unread.
        return row.findViewById(R.id.llAction).getVisibility() == View.VISIBLE;
    }

    /** Taps an item of the message tab's options pop-up. */
    private static void option(ActivityController<MainAct> main, int title) {
        // The options open from the action_setting menu item as a pop-up window. Its ListView is
        // found by type, and its items are MenuItems matched by title against the string resource.
        // A title that is not found throws AssertionError.
        shadowOf(main.get()).clickMenuItem(R.id.action_setting);
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (main.get().getString(title).equals(String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(null, i, i);
                idle(1);
                return;
            }
        }
        throw new AssertionError("no option " + main.get().getString(title));
    }

    private static <V extends View> V find(View view, Class<V> type) {
        // Searches depth-first, parent before children. It returns the view itself if it has the
        // type, otherwise the first match in child order, or null.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            V found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static int star(View row) {
        // Returns the drawable resource the row's ivProfile image was created from. The bookmark
        // test compares it with the on and off bookmark drawables.
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.ivProfile)).getDrawable()).getCreatedFromResId();
    }

    /** The app goes to the background and comes back: it logs in again and fetches the lists anew. */
    private static void reopen(ActivityController<MainAct> main) throws InterruptedException {
        // The 1006 count is taken before leaving, and the wait is for exactly one more. A comeback
        // that sends the request twice would never meet the condition.
        int logins = MessengerServer.requests(1006);
        leave(main);
        main.start().resume();
        waitFor(() -> MessengerServer.requests(1006) == logins + 1);
        idle(1);
    }

    // ---------------------------------------------------------------------------------------------
    // 1. the message box

    @Test
    public void theBoxPagesSearchesFiltersAndShowsTheSentTab() throws Exception {
        // The company gets 25 received messages from member 101 and two sent to 101. One of the
        // sent ones is reserved a day ahead: 86400 seconds after now, in epoch seconds.
        startServer(c -> {
            List<JSONObject> list = new ArrayList<>();
            try {
                for (int i = 1; i <= 25; i++) {
                    // i runs from 1 to 25, so ('a' + i) gives "Item b" through "Item z". Only i ==
                    // 3, "Item d", is marked Important.
                    list.add(message(101, 100, "Item " + (char) ('a' + i), "Important", i == 3));
                }
                list.add(message(100, 101, "For Bob only"));
                list.add(message(100, 101, "Later for Bob", "Reserved", true, "SendDate", System.currentTimeMillis() / 1000 + 86400));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            messages(c, list.toArray(new JSONObject[0]));
        });
        ActivityController<MainAct> main = loginToMain();
        RecyclerView list = messageTab(main, "Item z");
        // the first page holds the newest 20; the rest come as the list reaches its end
        waitFor(() -> row(list, "Item b") != null);
        assertNotNull(row(list, "Item b"));
        // Paging shows in the count: at least two 4009 requests by the time Item b is listed.
        assertTrue(MessengerServer.requests(4009) >= 2);

        EditText search = box(main).findViewById(R.id.etSearch);
        // Lower-case "item k" still finds "Item k", so the search ignores case. "Item j" drops out
        // because it does not contain the search text.
        search.setText("item k");
        waitFor(() -> row(list, "Item z") == null);
        assertNotNull(row(list, "Item k"));
        assertNull(row(list, "Item j"));

        // The search is cleared before filtering, so the filter alone decides the rows. Item d is
        // the one Important message.
        search.setText("");
        box(main).findViewById(R.id.btnFilter).performClick();
        choose(main.get().getString(R.string.searchview_sort_important));
        waitFor(() -> row(list, "Item z") == null);
        assertNotNull(row(list, "Item d"));
        assertTrue(MessengerServer.requests(4022) >= 2);

        // On the sent tab, a message to member 101 is titled with its recipient's name, and
        // received rows such as Item d are not listed.
        main.get().findViewById(R.id.btn_message_send).performClick();
        waitFor(() -> row(list, "For Bob only") != null);
        assertTrue(title(row(list, "For Bob only")).startsWith("Bob Lee"));
        assertNull(row(list, "Item d"));
        // the reserved fold stays after the received tab's search and filter
        assertNotNull(row(list, String.format(main.get().getString(R.string.Message_Reserve_List_Title), 1)));
    }

    // ---------------------------------------------------------------------------------------------
    // 2. mark read

    @Test
    public void readOneFromTheItemMenuThenAllFromTheOptions() throws Exception {
        startServer(c -> {
            c.remove("Notices");
            try {
                messages(c, message(101, 100, "First unread"), message(102, 100, "Second unread"), message(101, 100, "Third unread"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loginToMain();
        RecyclerView list = messageTab(main, "First unread");
        assertTrue(bold(row(list, "First unread")));

        // A long press on the contents area opens the item menu that choose() then answers.
        row(list, "First unread").findViewById(R.id.llContents).performLongClick();
        choose(main.get().getString(R.string.Chat_Chat_Read));
        waitFor(() -> !bold(row(list, "First unread")));
        assertFalse(bold(row(list, "First unread")));
        // A row that has been read must show its date view.
        assertTrue(row(list, "First unread").findViewById(R.id.tvDate).isShown());
        assertTrue(bold(row(list, "Second unread")));

        // The All_Read option must clear the marks of both remaining unread rows, which come from
        // two different senders.
        option(main, R.string.All_Read);
        waitFor(() -> !bold(row(list, "Second unread")) && !bold(row(list, "Third unread")));
        assertFalse(bold(row(list, "Second unread")));
        assertFalse(bold(row(list, "Third unread")));
    }

    // ---------------------------------------------------------------------------------------------
    // 3. delete

    @Test
    public void deleteOneFromTheMenuAndSeveralInSelectionMode() throws Exception {
        startServer(c -> {
            try {
                // Four received messages and one sent. One is deleted from its menu, two in
                // selection mode, one is kept, and the sent one is deleted last.
                messages(c, message(101, 100, "Delete me"), message(101, 100, "Keep me"), message(102, 100, "Select me"),
                        message(101, 100, "And me"), message(100, 101, "Sent to delete"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loginToMain();
        RecyclerView list = messageTab(main, "Delete me");

        row(list, "Delete me").findViewById(R.id.llContents).performLongClick();
        choose(main.get().getString(R.string.Message_Receive_Menu_Delete));
        confirm();
        waitFor(() -> row(list, "Delete me") == null);
        assertNull(row(list, "Delete me"));

        // In selection mode, a tap on a row's contents selects it instead of opening it. btnDelete
        // then asks one confirmation for both rows.
        option(main, R.string.message_select_delete);
        row(list, "Select me").findViewById(R.id.llContents).performClick();
        row(list, "And me").findViewById(R.id.llContents).performClick();
        main.get().findViewById(R.id.btnDelete).performClick();
        confirm();
        // Waits on the second selected row; the first is checked right after.
        waitFor(() -> row(list, "And me") == null);
        assertNull(row(list, "Select me"));

        // the stand-in lost them too: the lists fetched on the next login hold only the kept one
        reopen(main);
        waitFor(() -> row(list, "Keep me") != null);
        assertNotNull(row(list, "Keep me"));
        assertNull(row(list, "Delete me"));
        assertNull(row(list, "And me"));

        // a sent one goes by its own request
        main.get().findViewById(R.id.btn_message_send).performClick();
        waitFor(() -> row(list, "Sent to delete") != null);
        row(list, "Sent to delete").findViewById(R.id.llContents).performLongClick();
        choose(main.get().getString(R.string.Message_Receive_Menu_Delete));
        confirm();
        waitFor(() -> row(list, "Sent to delete") == null);
        assertNull(row(list, "Sent to delete"));
        // Deleting the sent message must make exactly one 4109 request.
        assertEquals(1, MessengerServer.requests(4109));
    }

    // ---------------------------------------------------------------------------------------------
    // 4. bookmark

    @Test
    public void theStarFollowsFromTheListAndTheDetail() throws Exception {
        startServer(c -> {
            try {
                messages(c, message(101, 100, "Star me"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loginToMain();
        RecyclerView list = messageTab(main, "Star me");
        // A new message starts with the off bookmark drawable. Tapping the row's ivProfile must
        // switch it to the on drawable.
        assertEquals(R.drawable.mes_b_bookmark_off, star(row(list, "Star me")));

        row(list, "Star me").findViewById(R.id.ivProfile).performClick();
        waitFor(() -> star(row(list, "Star me")) == R.drawable.mes_b_bookmark_on);
        assertEquals(R.drawable.mes_b_bookmark_on, star(row(list, "Star me")));

        // the detail shows it on and takes it off
        MessageViewAct act = openRow(list, "Star me");
        View button = act.findViewById(R.id.ibBookMark);
        // The detail must show the bookmark already set from the list, read from the button
        // background's resource.
        assertEquals(R.drawable.mes_b_bookmark_on, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        waitFor(() -> shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.mes_b_bookmark_off);
        assertEquals(R.drawable.mes_b_bookmark_off, shadowOf(button.getBackground()).getCreatedFromResId());

        // After the new login, the list must show the off state last set in the detail, so that
        // change survives the refetch.
        reopen(main);
        waitFor(() -> row(list, "Star me") != null);
        assertEquals(R.drawable.mes_b_bookmark_off, star(row(list, "Star me")));
    }

    // ---------------------------------------------------------------------------------------------
    // 5. read a message

    @Test
    public void aReceivedMessageOpensWithSenderRecipientsDateAndBody() throws Exception {
        // An empty lambda keeps the company's default data. Later tests rely on it to contain "The
        // report is ready", whose row shows its sender's name.
        startServer(c -> { });
        RecyclerView list = messageTab(loginToMain(), "The report is ready");
        View row = row(list, "The report is ready");
        assertTrue(shownTexts(row), shownTexts(row).contains("Bob Lee"));
        row.findViewById(R.id.llContents).performClick();

        Intent view = started(MessageViewAct.class);
        assertNotNull(view);
        MessageViewAct act = open(MessageViewAct.class, view);
        waitFor(() -> text(act, R.id.tvSenderName).length() > 0);
        assertTrue(text(act, R.id.tvSenderName).startsWith("Bob Lee"));
        assertTrue(text(act, R.id.tvReceiveMember).startsWith("Alice Kim"));
        // the time of day it was sent, am/pm
        assertTrue(text(act, R.id.tvDate), text(act, R.id.tvDate).matches("(AM|PM) \\d\\d:\\d\\d"));
        assertEquals("The report is ready", ((MyRichEditor) act.findViewById(R.id.mes2WebviewDetailContent)).getHtml());
        // the receiver's read is confirmed once
        waitFor(() -> MessengerServer.requests(4102) == 1);
        idle(2);
        assertEquals(1, MessengerServer.requests(4102));
    }

    // ---------------------------------------------------------------------------------------------
    // 7. compose and send

    @Test
    public void aComposedMessageReachesItsRecipients() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loginToMain();
        RecyclerView list = messageTab(main, "The report is ready");

        shadowOf(main.get()).clickMenuItem(R.id.action_create_message);
        Intent compose = started(MessageSendAct.class);
        assertNotNull(compose);
        MessageSendAct send = open(MessageSendAct.class, compose);
        // the editor button shows the format buttons, the emoticon button beside it
        View format = send.findViewById(R.id.llEditorMenu);
        // The format bar starts GONE; only the tap on the editor button makes the bold button
        // shown.
        assertEquals(View.GONE, format.getVisibility());
        assertTrue(send.findViewById(R.id.ibActionEmoticon).isShown());
        send.findViewById(R.id.ibActionEditor).performClick();
        assertTrue(send.findViewById(R.id.ibActionBold).isShown());
        // Robolectric does not run the picker screen. The test reads the started intent and
        // delivers the picker's result itself with receiveResult.
        send.findViewById(R.id.llAddReceiveMember).performClick();
        Intent select = started(SelectMemberAct.class);
        assertNotNull(select);
        // the picker hands back alice herself and bob
        shadowOf(send).receiveResult(select, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ExtraKey.ARR_STR_SELECT_MEMBER.name(), new ArrayList<>(Arrays.asList("100", "101"))));
        ((MyRichEditor) send.findViewById(R.id.etContents)).setHtml("Lunch at noon?");
        send.findViewById(R.id.tvSend).performClick();

        waitFor(send::isFinishing);
        // The latest toast is passed as the failure message, so if the screen stayed open the
        // assertion shows why.
        assertTrue(toast(), send.isFinishing());
        // Key 100 is among the recipients, so the message also lands in the received list, titled
        // with the sender. The sent tab then titles the same message with its recipients.
        waitFor(() -> row(list, "Lunch at noon?") != null);
        assertTrue(title(row(list, "Lunch at noon?")).startsWith("Alice Kim"));
        main.get().findViewById(R.id.btn_message_send).performClick();
        waitFor(() -> row(list, "Lunch at noon?") != null);
        assertTrue(title(row(list, "Lunch at noon?")), title(row(list, "Lunch at noon?")).contains("Bob Lee"));
    }

    // ---------------------------------------------------------------------------------------------
    // 6. from the detail: reply, recall

    @Test
    public void replyFromTheDetailThenRecallASentMessage() throws Exception {
        startServer(c -> {
            try {
                // One message received from 101 and one sent by 100 to 102: the first is used for
                // the reply, the second for resend and recall.
                messages(c, message(101, 100, "Can you check the figures?"), message(100, 102, "Please review by Friday"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loginToMain();
        RecyclerView list = messageTab(main, "Can you check the figures?");
        MessageViewAct detail = openRow(list, "Can you check the figures?");
        detail.findViewById(R.id.lvMenuInfo).performClick();
        choose(detail.getString(R.string.Message_Receive_Menu_Answer));
        Intent reply = started(MessageSendAct.class);
        assertNotNull(reply);
        // The write type travels as an extra on the compose intent: ANSWER here, then RE_SEND,
        // ALL_ANSWER and FORWARDING in the steps below.
        assertEquals("ANSWER", reply.getStringExtra(ExtraKey.MESSAGE_WRITE_TYPE.name()));
        MessageSendAct send = open(MessageSendAct.class, reply);
        // The reply must address the original sender and quote the original text in its body.
        assertTrue(text(send, R.id.tvReceiveMember).startsWith("Bob Lee"));
        assertTrue(((MyRichEditor) send.findViewById(R.id.etContents)).getHtml().contains("Can you check the figures?"));

        // recall: the sent message goes from the box here and at the stand-in
        main.get().findViewById(R.id.btn_message_send).performClick();
        waitFor(() -> row(list, "Please review by Friday") != null);
        MessageViewAct sent = openRow(list, "Please review by Friday");
        // resend: the same recipients and text
        sent.findViewById(R.id.lvMenuInfo).performClick();
        choose(sent.getString(R.string.Message_Receive_Menu_Resend));
        Intent resend = started(MessageSendAct.class);
        assertEquals("RE_SEND", resend.getStringExtra(ExtraKey.MESSAGE_WRITE_TYPE.name()));
        MessageSendAct again = open(MessageSendAct.class, resend);
        assertTrue(text(again, R.id.tvReceiveMember).startsWith("Carol Park"));
        assertEquals("Please review by Friday", ((MyRichEditor) again.findViewById(R.id.etContents)).getHtml());

        // The sent detail stays open after the resend, so its menu is used again for the recall.
        // Confirming the recall finishes the detail.
        sent.findViewById(R.id.lvMenuInfo).performClick();
        choose(sent.getString(R.string.Message_Receive_Menu_Recovery));
        confirm();
        waitFor(sent::isFinishing);
        assertTrue(sent.isFinishing());
        waitFor(() -> row(list, "Please review by Friday") == null);
        assertNull(row(list, "Please review by Friday"));
        // The recall must make exactly one 4103 request.
        assertEquals(1, MessengerServer.requests(4103));
    }

    @Test
    public void replyAllAndForwardFromTheDetailThenTheForwardedFileArrives() throws Exception {
        startServer(c -> {
            try {
                // The message carries one file entry with a name and contents, and gets a second
                // receiver, 102, in ReceiveMembers.
                JSONObject m = message(101, 100, "Budget draft attached", "Files",
                        new JSONArray().put(new JSONObject().put("FileName", "budget.txt").put("Contents", "1,2,3")));
                m.getJSONArray("ReceiveMembers").put(102);
                messages(c, m);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loginToMain();
        RecyclerView list = messageTab(main, "Budget draft attached");
        MessageViewAct detail = openRow(list, "Budget draft attached");

        // reply all: the sender and the other recipient, alice left out, the text quoted
        detail.findViewById(R.id.lvMenuInfo).performClick();
        choose(detail.getString(R.string.Message_Receive_Menu_AllAnswer));
        Intent all = started(MessageSendAct.class);
        assertEquals("ALL_ANSWER", all.getStringExtra(ExtraKey.MESSAGE_WRITE_TYPE.name()));
        MessageSendAct replyAll = open(MessageSendAct.class, all);
        // The exact string fixes order and separator: the sender first, then the other receiver,
        // joined by ", ", with the user's own key left out.
        assertEquals("Bob Lee, Carol Park", text(replyAll, R.id.tvReceiveMember));
        assertTrue(((MyRichEditor) replyAll.findViewById(R.id.etContents)).getHtml().contains("Budget draft attached"));

        // forward: no recipients, the text quoted, the file carried on by the file server (7000)
        detail.findViewById(R.id.lvMenuInfo).performClick();
        choose(detail.getString(R.string.Message_Receive_Menu_Forwarding));
        Intent forward = started(MessageSendAct.class);
        assertEquals("FORWARDING", forward.getStringExtra(ExtraKey.MESSAGE_WRITE_TYPE.name()));
        MessageSendAct send = open(MessageSendAct.class, forward);
        // A forward starts with an empty recipient text but keeps the quoted body and the
        // attachment's name.
        assertEquals("", text(send, R.id.tvReceiveMember));
        assertTrue(((MyRichEditor) send.findViewById(R.id.etContents)).getHtml().contains("Budget draft attached"));
        assertEquals("budget.txt", text(send, R.id.tvFileShareName));
        pick(send, "100", "102");
        send.findViewById(R.id.tvSend).performClick();
        waitFor(send::isFinishing);
        assertTrue(toast(), send.isFinishing());
        // MessengerServer.messages(100, 102) must hold exactly one entry after the send.
        assertEquals(1, MessengerServer.messages(100, 102).size());
        // alice, one of its recipients, finds it with the file
        waitFor(() -> row(list, "Forwarded from") != null);
        MessageViewAct forwarded = openRow(list, "Forwarded from");
        assertEquals("budget.txt", text(forwarded, R.id.mes2TvFileName));
    }

    @Test
    public void aMessageIsSavedToMyNotesFromTheDetail() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loginToMain();
        RecyclerView list = messageTab(main, "The report is ready");
        MessageViewAct detail = openRow(list, "The report is ready");
        detail.findViewById(R.id.lvMenuInfo).performClick();
        choose(detail.getString(R.string.Chat_Menu_Send_Mynote));
        // Waits until any toast exists; toast() then reads the newest one, which must be the
        // success text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(detail.getString(R.string.MyNote_Send_Success_Toast_Text), toast());
        // The detail is finished so the main screen is in front again before the Etc tab and its
        // MyNote entry are tapped.
        detail.finish();

        tap(main.get().findViewById(R.id.tabLayout), main.get().getString(R.string.Etc_Title));
        tap(main.get().findViewById(R.id.viewPager), main.get().getString(R.string.Etc_Menu_MyNote));
        Intent notes = started(com.pelvomex.officemessenger.ui.main.mynote.MyNoteAct.class);
        assertNotNull(notes);
        View noteList = open(com.pelvomex.officemessenger.ui.main.mynote.MyNoteAct.class, notes).findViewById(R.id.lvNoteList);
        waitFor(() -> texts(noteList).contains("The report is ready"));
        // The saved note must keep the sender: some text in the note list must contain the
        // sender's name.
        assertTrue(texts(noteList).toString(), texts(noteList).stream().anyMatch(t -> t.contains("Bob Lee")));
    }

    // ---------------------------------------------------------------------------------------------
    // 9. approval messages

    /** Opens carol's vacation request (an approval message that asks for the password). */
    private MessageViewAct approvalRequest() throws Exception {
        startServer(c -> {
            try {
                // The contents are a JSON string with URL, Key and ApprovalType. Type 1 and an
                // Approval object whose Password flag is true give a detail with answer buttons
                // and a password field.
                messages(c, message(102, 100, new JSONObject().put("URL", "/approval/vacation").put("Key", "V-7")
                        .put("ApprovalType", "Vacation").toString(), "Type", 1,
                        "Approval", new JSONObject().put("Contents", "<p>Carol asks for three days off</p>").put("Password", true)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loginToMain();
        // The row is found by the sender's name, because the contents are JSON rather than
        // readable text.
        RecyclerView list = messageTab(main, "Carol Park");
        MessageViewAct detail = openRow(list, "Carol Park");
        // Returns only once the approval buttons exist in the detail.
        waitFor(() -> detail.findViewById(R.id.ll_fragment_agree) != null);
        return detail;
    }

    private static boolean decided(MessageViewAct detail) {
        // A request counts as decided once its buttons are absent from the layout or GONE.
        View buttons = detail.findViewById(R.id.ll_fragment_agree);
        return buttons == null || buttons.getVisibility() == View.GONE;
    }

    @Test
    public void aWrongPasswordIsRefusedThenARejectWithACauseGoes() throws Exception {
        MessageViewAct detail = approvalRequest();
        EditText password = detail.findViewById(R.id.tv_fragment_agree_pass);
        // A wrong password still gets past the confirm dialog; the refusal then comes as a
        // separate AlertDialog.
        password.setText("not-her-password");
        detail.findViewById(R.id.btn_fragment_agree_ok).performClick();
        confirm();
        AlertDialog[] refusal = new AlertDialog[1];
        // Every shown dialog is scanned and the last showing AlertDialog with a message view is
        // kept, because the newest dialog need not be the refusal.
        waitFor(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && d.findViewById(android.R.id.message) != null) refusal[0] = (AlertDialog) d;
            }
            return refusal[0] != null;
        });
        assertEquals("Wrong password", ((TextView) refusal[0].findViewById(android.R.id.message)).getText().toString());
        refusal[0].dismiss();
        assertFalse(decided(detail));
        // After the refusal, the request must still be open and the password field empty.
        assertEquals("", password.getText().toString());

        // the request is read again after each answer: its buttons come back with a fresh form
        waitFor(() -> detail.findViewById(R.id.tv_fragment_agree_pass) != password && !decided(detail));
        idle(1);
        ((EditText) detail.findViewById(R.id.tv_fragment_agree_pass)).setText("alice-pw");
        detail.findViewById(R.id.btn_fragment_agree_reject).performClick();
        // Reject asks for a cause in a dialog with a userInputDialog field; confirming it with
        // text must decide the request.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.userInputDialog)).setText("Overlaps the release");
        confirm();
        waitFor(() -> decided(detail));
        assertTrue(decided(detail));
    }

    @Test
    public void anApprovalRequestIsApprovedWithThePassword() throws Exception {
        MessageViewAct detail = approvalRequest();
        MyRichEditor body = detail.findViewById(R.id.mes2WebviewDetailContent);
        assertTrue(body.getHtml().contains("three days off"));
        View agree = detail.findViewById(R.id.ll_fragment_agree);
        assertEquals(View.VISIBLE, agree.getVisibility());
        // the password is asked for: an empty field is refused with that word
        detail.findViewById(R.id.btn_fragment_agree_ok).performClick();
        // With the field empty, no confirm dialog comes first; the refusal itself is the shown
        // dialog, and the base class's dialogText() reads its message.
        assertEquals("Enter your password to answer this request.", dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) detail.findViewById(R.id.tv_fragment_agree_pass)).setText("alice-pw");
        detail.findViewById(R.id.btn_fragment_agree_ok).performClick();
        confirm();
        waitFor(() -> detail.findViewById(R.id.ll_fragment_agree) == null
                || detail.findViewById(R.id.ll_fragment_agree).getVisibility() == View.GONE);
        View buttons = detail.findViewById(R.id.ll_fragment_agree);
        assertTrue(buttons == null || buttons.getVisibility() == View.GONE);
    }

    // ---------------------------------------------------------------------------------------------
    // 11. recipient and read-status lists

    @Test
    public void theReadListShowsWhoReadASentMessage() throws Exception {
        startServer(c -> {
            try {
                // The sent message goes to 101 and 102, and Read lists 101 only.
                JSONObject sent = message(100, 101, "Minutes of the meeting", "Read", new JSONArray().put(101));
                sent.getJSONArray("ReceiveMembers").put(102);
                messages(c, sent);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loginToMain();
        // messageTab is called with null only for its login wait and tab switch; the list is
        // looked up again afterwards.
        messageTab(main, null);
        RecyclerView list = main.get().findViewById(R.id.lvMessageList);
        main.get().findViewById(R.id.btn_message_send).performClick();
        waitFor(() -> row(list, "Minutes of the meeting") != null);
        MessageViewAct detail = openRow(list, "Minutes of the meeting");
        // Opening the sent message brings one 4106 request; the menu is used only after it.
        waitFor(() -> MessengerServer.requests(4106) == 1);
        idle(1);
        detail.findViewById(R.id.lvMenuInfo).performClick();
        choose(detail.getString(R.string.Message_Receive_Menu_Confirm));
        Intent confirmList = started(MessageMemberListAct.class);
        assertNotNull(confirmList);
        MessageMemberListAct act = open(MessageMemberListAct.class, confirmList);
        RecyclerView members = act.findViewById(R.id.recycleView);
        waitFor(() -> row(members, "Carol Park") != null);
        // bob read it (his row shows the time), carol has not
        assertEquals(View.VISIBLE, row(members, "Bob Lee").findViewById(R.id.tvTime).getVisibility());
        assertEquals(View.GONE, row(members, "Carol Park").findViewById(R.id.tvTime).getVisibility());

        // composing, the recipients' list takes one off
        MessageSendAct send = compose(main);
        pick(send, "101", "102");
        send.findViewById(R.id.tvReceiveMember).performClick();
        Intent sendList = started(MessageMemberListAct.class);
        assertNotNull(sendList);
        MessageMemberListAct recipients = open(MessageMemberListAct.class, sendList);
        RecyclerView rows = recipients.findViewById(R.id.recycleView);
        waitFor(() -> row(rows, "Bob Lee") != null);
        // Tapping ivResend on a row of the recipients' list removes that member. The OK menu item
        // ends the list screen with the remaining members as its result.
        row(rows, "Bob Lee").findViewById(R.id.ivResend).performClick();
        shadowOf(recipients).clickMenuItem(R.string.common_ok);
        // The list screen's result code and intent, as Robolectric recorded them, are delivered by
        // hand to the compose screen.
        shadowOf(send).receiveResult(sendList, shadowOf(recipients).getResultCode(), shadowOf(recipients).getResultIntent());
        assertTrue(text(send, R.id.tvReceiveMember).startsWith("Carol Park"));
        assertFalse(text(send, R.id.tvReceiveMember).contains("Bob"));
    }

    // ---------------------------------------------------------------------------------------------
    // 10. call request messages

    @Test
    public void aVideoCallRequestOpensTheMeetingInTheBrowser() throws Exception {
        startServer(c -> {
            try {
                // Type 5 with RoomName JSON as contents makes a call request, and its detail shows
                // the call response area.
                messages(c, message(101, 100, new JSONObject().put("RoomName", "Weekly sync").toString(), "Type", 5));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loginToMain();
        RecyclerView list = messageTab(main, "Bob Lee");
        MessageViewAct detail = openRow(list, "Bob Lee");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llCallResponse).getVisibility());
        assertTrue(((MyRichEditor) detail.findViewById(R.id.mes2WebviewDetailContent)).getHtml().contains("Bob Lee"));
        detail.findViewById(R.id.llCallResponseButton).performClick();

        Intent[] browser = new Intent[1];
        waitFor(() -> {
            // Every started intent is drained and the last ACTION_VIEW one is kept, since other
            // screens may have been started before the browser.
            for (Intent next; (next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) browser[0] = next;
            }
            return browser[0] != null;
        });
        assertNotNull(browser[0]);
        // The meeting URL must point at the local test server on any port, with the room name's
        // space turned into an underscore: "Weekly sync" becomes Weekly_sync.
        assertTrue(String.valueOf(browser[0].getData()),
                String.valueOf(browser[0].getData()).matches("http://127\\.0\\.0\\.1:\\d+/meeting/Weekly_sync"));
    }

    @Test
    public void aLongPressOnTheEditorButtonEditsTheBodyFullScreen() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loginToMain();
        messageTab(main, null);
        MessageSendAct send = compose(main);
        ((MyRichEditor) send.findViewById(R.id.etContents)).setHtml("Lunch <b>at noon</b>?");
        send.findViewById(R.id.ibActionEditor).performLongClick();
        // The editor is started for a result, so its intent is taken from the for-result queue.
        Intent editing = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(com.pelvomex.officemessenger.ui.main.messageeditor.MessageEditorAct.class.getName(), editing.getComponent().getClassName());
        // A copy of that intent opens the full-screen editor.
        com.pelvomex.officemessenger.ui.main.messageeditor.MessageEditorAct editor =
                open(com.pelvomex.officemessenger.ui.main.messageeditor.MessageEditorAct.class, new Intent(editing));
        MyRichEditor full = editor.findViewById(R.id.etContents);
        assertEquals("Lunch <b>at noon</b>?", full.getHtml());
        full.setHtml("Lunch <b>at one</b>?");
        // OK must finish the editor. Its recorded result is handed back and must replace the
        // compose body with the edited HTML, tags included.
        shadowOf(editor).clickMenuItem(R.string.common_ok);
        assertTrue(editor.isFinishing());
        shadowOf(send).receiveResult(editing, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Lunch <b>at one</b>?", ((MyRichEditor) send.findViewById(R.id.etContents)).getHtml());
    }

    // ---------------------------------------------------------------------------------------------
    // 7. a reserved message, sent now from the reserved fold (6.)

    @Test
    public void aReservedMessageWaitsInTheFoldUntilSentNow() throws Exception {
        startServer(c -> {
            try {
                // One reservation a day ahead is already in the fold, so after the new one the
                // fold title counts 2.
                messages(c, message(100, 101, "Cancel me", "Reserved", true, "SendDate", System.currentTimeMillis() / 1000 + 86400));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loginToMain();
        RecyclerView list = messageTab(main, null);
        MessageSendAct send = compose(main);
        pick(send, "100", "101");
        ((MyRichEditor) send.findViewById(R.id.etContents)).setHtml("Reserved hello");
        // chkReserve turns the send into a reservation: one 4200 request, and the message stays
        // out of the received list although key 100 is a recipient.
        send.findViewById(R.id.chkReserve).performClick();
        send.findViewById(R.id.tvSend).performClick();
        waitFor(send::isFinishing);
        assertTrue(toast(), send.isFinishing());
        assertEquals(1, MessengerServer.requests(4200));
        assertNull(row(list, "Reserved hello"));

        main.get().findViewById(R.id.btn_message_send).performClick();
        String fold = String.format(main.get().getString(R.string.Message_Reserve_List_Title), 2);
        waitFor(() -> row(list, fold) != null);
        // Tapping the fold row expands it, and then both reserved messages must be listed.
        row(list, fold).performClick();
        waitFor(() -> row(list, "Reserved hello") != null && row(list, "Cancel me") != null);

        // one is sent now from the detail's menu
        MessageViewAct reserved = openRow(list, "Reserved hello");
        assertTrue(reserved.findViewById(R.id.lvMenuInfo).isShown());
        reserved.findViewById(R.id.lvMenuInfo).performClick();
        choose(reserved.getString(R.string.Message_Menu_Reserve_Send_Now_Title));
        confirm();
        // Send now must be confirmed and counted once as 4202.
        waitFor(() -> MessengerServer.requests(4202) == 1);

        // it goes out: alice, one of its recipients, finds it in her received list
        main.get().findViewById(R.id.btn_message_receive).performClick();
        waitFor(() -> row(list, "Reserved hello") != null);
        assertNotNull(row(list, "Reserved hello"));

        // after a new login the fold holds only the other, and the sent one is a sent message once
        reopen(main);
        main.get().findViewById(R.id.btn_message_send).performClick();
        String one = String.format(main.get().getString(R.string.Message_Reserve_List_Title), 1);
        waitFor(() -> row(list, one) != null && row(list, "Cancel me") != null);
        assertNotNull(row(list, "Cancel me"));
        // Counts occurrences by splitting the list's joined texts on the phrase. The -1 limit
        // keeps trailing empty parts, so "a|Reserved hello" splits into two parts and counts 1
        // even when the phrase comes last.
        assertEquals(1, shownTexts(list).split("Reserved hello", -1).length - 1);

        // the other is deleted from its item menu
        row(list, "Cancel me").findViewById(R.id.llContents).performLongClick();
        choose(main.get().getString(R.string.Message_Receive_Menu_Delete));
        confirm();
        waitFor(() -> row(list, "Cancel me") == null);
        assertNull(row(list, "Cancel me"));
        // Deleting the remaining reservation must be counted once as 4203.
        assertEquals(1, MessengerServer.requests(4203));
    }

    @Test
    public void aFileFromTheExplorerIsUploadedAndShowsOnTheReceivedMessage() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loginToMain();
        RecyclerView list = messageTab(main, "The report is ready");
        MessageSendAct send = compose(main);
        pick(send, "100");
        // A real temp file is written so the path handed back from the explorer names an existing
        // file with contents.
        java.io.File file = java.io.File.createTempFile("notes", ".txt");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), "Quarterly notes".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        send.findViewById(R.id.ivAddFile).performClick();
        choose(send.getString(R.string.Message_Send_File_File));
        Intent explorer = started(com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct.class);
        assertNotNull(explorer);
        // The explorer's result is delivered by hand, with the file's path under
        // ARR_STR_FILE_LIST.
        shadowOf(send).receiveResult(explorer, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ExtraKey.ARR_STR_FILE_LIST.name(), new ArrayList<>(Arrays.asList(file.getPath()))));
        ((MyRichEditor) send.findViewById(R.id.etContents)).setHtml("See the notes");
        send.findViewById(R.id.tvSend).performClick();
        waitFor(send::isFinishing);
        assertTrue(toast(), send.isFinishing());

        waitFor(() -> row(list, "See the notes") != null);
        MessageViewAct detail = openRow(list, "See the notes");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llFileInfo).getVisibility());
        // The received detail must show the file area with the uploaded file's own name.
        assertEquals(file.getName(), text(detail, R.id.mes2TvFileName));
    }

    @Test
    public void aReservedMessageArrivesAtItsDate() throws Exception {
        startServer(c -> {
            try {
                // SendDate is twelve seconds after now, in epoch seconds, for a message from 101
                // to 100.
                messages(c, message(101, 100, "Due in a moment", "Reserved", true, "SendDate", System.currentTimeMillis() / 1000 + 12));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loginToMain();
        // not in the list fetched at login: it comes as a push at its date
        RecyclerView list = messageTab(main, null);
        waitFor(() -> row(list, "Due in a moment") != null);
        assertNotNull(row(list, "Due in a moment"));
    }

    @Test
    public void theDraftIsKeptWhenTheSystemEndsTheComposeScreen() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loginToMain();
        messageTab(main, "The report is ready");
        shadowOf(main.get()).clickMenuItem(R.id.action_create_message);
        // The compose screen is built here from the started intent with setup(), not with open(),
        // so the test holds its controller and can drive pause, saveInstanceState and stop.
        ActivityController<MessageSendAct> compose = org.robolectric.Robolectric.buildActivity(MessageSendAct.class, started(MessageSendAct.class)).setup();
        opened.add(compose);
        pick(compose.get(), "101");
        ((MyRichEditor) compose.get().findViewById(R.id.etContents)).setHtml("Half written");
        // the system keeps the screen's state and ends it (the program restarts then)
        compose.pause().saveInstanceState(new android.os.Bundle()).stop();

        // A fresh compose screen must come back with the draft's recipient and body.
        MessageSendAct again = compose(main);
        assertTrue(text(again, R.id.tvReceiveMember).startsWith("Bob Lee"));
        assertEquals("Half written", ((MyRichEditor) again.findViewById(R.id.etContents)).getHtml());
    }

    // ---------------------------------------------------------------------------------------------
    // rules: the compose screen's refusals and the member limit; the filter's choices

    /** Opens the compose screen from the Messages tab's menu. */
    private MessageSendAct compose(ActivityController<MainAct> main) throws InterruptedException {
        shadowOf(main.get()).clickMenuItem(R.id.action_create_message);
        Intent compose = started(MessageSendAct.class);
        assertNotNull(compose);
        return open(MessageSendAct.class, compose);
    }

    private static void pick(MessageSendAct send, String... memberKeys) throws InterruptedException {
        // ivAddReceiveMember opens the picker, and the member keys are delivered as the picker's
        // RESULT_OK result.
        send.findViewById(R.id.ivAddReceiveMember).performClick();
        Intent select = started(SelectMemberAct.class);
        assertNotNull(select);
        shadowOf(send).receiveResult(select, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ExtraKey.ARR_STR_SELECT_MEMBER.name(), new ArrayList<>(Arrays.asList(memberKeys))));
    }

    @Test
    public void composeRefusesNoRecipientNoContentsAndMoreMembersThanThePolicyAllows() throws Exception {
        startServer(c -> {
            try {
                // A MessageMemberLimit of 1 lets one recipient through and refuses two.
                c.getJSONObject("Policy").put("MessageMemberLimit", 1);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loginToMain();
        messageTab(main, "The report is ready");
        MessageSendAct send = compose(main);
        MyRichEditor body = send.findViewById(R.id.etContents);

        // The refusals are checked in order: no recipient first, then an empty body, then the
        // member limit with 1 in its text.
        body.setHtml("Hello");
        send.findViewById(R.id.tvSend).performClick();
        assertEquals(send.getString(R.string.Message_Send_Error_Member), toast());

        pick(send, "101");
        body.setHtml("");
        send.findViewById(R.id.tvSend).performClick();
        assertEquals(send.getString(R.string.Message_Send_Error_Contents), toast());

        pick(send, "101", "102");
        body.setHtml("Hello");
        send.findViewById(R.id.tvSend).performClick();
        assertEquals(String.format(send.getString(R.string.Message_Member_Limit_Over_Text), 1), toast());
        idle(2);
        // None of the three sends reaches the server: there are no 4100 requests and the screen
        // stays open.
        assertEquals(0, MessengerServer.requests(4100));
        assertFalse(send.isFinishing());
    }

    @Test
    public void aReservedDateThatHasPassedBySendingIsRefused() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loginToMain();
        messageTab(main, "The report is ready");
        MessageSendAct send = compose(main);
        pick(send, "101");
        ((MyRichEditor) send.findViewById(R.id.etContents)).setHtml("Too late");
        // the reserve box proposes ten minutes from now; eleven pass before the user sends
        send.findViewById(R.id.chkReserve).performClick();
        // passTime(11 * 60) moves MessengerServer's clock 660 seconds, past the ten minutes the
        // reserve box proposes.
        MessengerServer.passTime(11 * 60);
        send.findViewById(R.id.tvSend).performClick();
        waitFor(() -> MessengerServer.requests(4200) == 1);
        String refusal = toast();
        // Only the part of the format before %s is compared, since the rest of the message holds
        // the date.
        assertTrue(refusal, refusal.startsWith(send.getString(R.string.Message_Reserve_Date_Fail_Text).split("%s")[0]));
        idle(2);
        // One 4200 request is made and refused, and no 4201 request follows.
        assertEquals(0, MessengerServer.requests(4201));
        assertFalse(send.isFinishing());
    }

    @Test
    public void unreadIsOfferedOnTheReceivedTabOnlyAndAllWithoutTextAsksNothing() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loginToMain();
        RecyclerView list = messageTab(main, "The report is ready");
        String unread = main.get().getString(R.string.searchview_sort_unread);

        box(main).findViewById(R.id.btnFilter).performClick();
        choose(unread);
        // Choosing unread on the received tab must make exactly one 4022 request.
        waitFor(() -> MessengerServer.requests(4022) == 1);
        assertNotNull(row(list, "The report is ready"));

        main.get().findViewById(R.id.btn_message_send).performClick();
        box(main).findViewById(R.id.btnFilter).performClick();
        // choose throws AssertionError when unread is absent and leaves the filter dialog open. If
        // unread were found, the IllegalStateException would not be caught, since it is not an
        // AssertionError, and the test would fail.
        try {
            choose(unread);
            throw new IllegalStateException("Unread offered on the sent tab");
        } catch (AssertionError expected) {
            // not offered there
        }
        // All is chosen from the same still-open dialog, with the search text empty.
        choose(main.get().getString(R.string.searchview_sort_all));
        idle(2);
        // All with no search text must request nothing: 4020 stays at 0 and 4022 stays at 1.
        assertEquals(0, MessengerServer.requests(4020));
        assertEquals(1, MessengerServer.requests(4022));
    }
}
