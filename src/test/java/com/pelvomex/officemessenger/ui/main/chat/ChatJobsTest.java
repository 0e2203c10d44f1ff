/*
 * Drives the app's chat screens end to end under Robolectric, against a local messenger server
 * that is seeded per test with JSON rooms. Each seed goes to startServer; roomList then logs in
 * and shows the Chat tab, and openRoom taps a room row and brings up the ChatAct. The tests act on
 * views, then check the rows shown and how many requests of a given code the server counted. The
 * fields main and mainController are set by roomList and read by roomListFragment and openRoom, so
 * every test reaches a room through roomList first. Asynchronous replies are waited out with
 * settle, idle or waitFor before assertions.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.SearchIds;
import com.pelvomex.officemessenger.ServerTestBase;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.databinding.ActionBarChatBinding;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.ui.base.FileDownloadDialog;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.ui.main.MainAct;
import com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryAct;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The chat jobs from LoginAct against the stand-in: room list, a room's history, sending, files, actions, search, reads. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends ServerTestBase {
    /** Each test logs in to a store of its own (the program keeps the open one in a static). */
    @Before
    public void freshStore() {
        // Clearing before each test rather than after means a test that fails midway still leaves
        // the next one starting from an empty store.
        ChatHelper.reset();
    }


    /**
     * Parses one seed object, whose keys are unquoted and whose strings are single-quoted, a form
     * the org.json parser accepts. A parse failure becomes an unchecked IllegalStateException, so
     * callers need no throws clause.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Two rooms of alice's, each with its own chats; "Sales" has the newer last chat. */
    private static void twoRooms(JSONObject company) {
        // Worked order: the Sales chats are dated 1700090000000 and Development's latest is
        // 1700000060000, so Sales is expected first. Development's expected unread count is 1
        // because its first chat is from the logged-in member 100. Both Sales chats come from
        // other members, giving 2.
        try {
            company.put("Rooms", new JSONArray()
                    .put(json("{RoomKey: 3000, RoomType: 1, RoomName: 'Development', Members: [100, 101],"
                            + " CreateDate: 1700000000000, Chats: [{MemberKey: 100, Contents: 'Good morning', SendDate: 1700000000000},"
                            + " {MemberKey: 101, Contents: 'Morning!', SendDate: 1700000060000}]}"))
                    .put(json("{RoomKey: 3001, RoomType: 1, RoomName: 'Sales', Members: [100, 101, 102],"
                            + " CreateDate: 1700000000000, Chats: [{MemberKey: 102, Contents: 'Numbers are in', SendDate: 1700090000000},"
                            + " {MemberKey: 101, Contents: 'Great', SendDate: 1700090000000}]}")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** twoRooms, Development then holding count more chats of bob's, "chat 1" to "chat count", a minute apart. */
    private static void twoRoomsWithChats(JSONObject company, int count) {
        twoRooms(company);
        // Rooms index 0 is Development, so the extra chats follow its two seeded ones. With i
        // starting at 1, "chat 1" is dated 1700000160000, already later than the seeded "Morning!"
        // at 1700000060000, so the history stays in send order.
        JSONArray chats = company.optJSONArray("Rooms").optJSONObject(0).optJSONArray("Chats");
        for (int i = 1; i <= count; i++) {
            chats.put(json("{MemberKey: 101, Contents: 'chat " + i + "', SendDate: " + (1700000100000L + i * 60000L) + "}"));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // 1. room list

    @Test
    public void theRoomListShowsEachRoomNewestFirstAndATapOpensIt() throws Exception {
        startServer(ChatJobsTest::twoRooms);
        // roomList must come first: it logs in and fills the main and mainController fields that
        // the later helpers read.
        RecyclerView list = roomList();
        assertEquals(2, list.getChildCount());
        View sales = list.getChildAt(0);
        assertEquals("Sales", text(sales, R.id.tvName));
        assertEquals("Great", text(sales, R.id.tvChat));
        assertEquals("2", text(sales, R.id.tvUnread));
        // The expected date is built with the same relative formatting at assertion time, so the
        // check does not hard-code a string tied to the day the test runs.
        assertEquals(app.common.AndroidUtils.formatRelativeDate(1700090000000L), text(sales, R.id.tvDate));
        assertEquals("Development", text(list.getChildAt(1), R.id.tvName));
        assertEquals("1", text(list.getChildAt(1), R.id.tvUnread));

        // the search bar keeps the rooms whose name holds the text
        ((EditText) roomListFragment().getView().findViewById(R.id.etSearch)).setText("dev");
        // Filtering happens on a looper pass, and the RecyclerView only rebinds its children on
        // layout, hence idle and then relayout before counting.
        idle(1);
        relayout(list);
        assertEquals(1, list.getChildCount());
        assertEquals("Development", text(list.getChildAt(0), R.id.tvName));

        list.getChildAt(0).performClick();
        Intent intent = started(ChatAct.class);
        // The room key travels as a long extra; 0 is the default returned when the extra is
        // absent, so a missing key fails this assert.
        assertEquals(3000L, intent.getLongExtra(ExtraKey.ROOM_KEY.name(), 0));
    }

    @Test
    public void anUnnamedRoomIsListedByTheNameItsScreenShows() throws Exception {
        // Rooms 3002 (two members) and 3003 (three members) both have an empty name and no chats.
        // The expectations place them after the two rooms with chats, with the newer-created 3002
        // first.
        startServer(c -> {
            twoRooms(c);
            c.optJSONArray("Rooms").put(json("{RoomKey: 3002, RoomType: 1, RoomName: '', Members: [100, 102], CreateDate: 1700000000000}"))
                    .put(json("{RoomKey: 3003, RoomType: 1, RoomName: '', Members: [100, 101, 102], CreateDate: 1690000000000}"));
        });
        RecyclerView list = roomList();
        // A two-member room takes the other member's name (key 102). A larger room takes the group
        // title plus its member count, 3 here.
        assertEquals("Carol Park", text(list.getChildAt(2), R.id.tvName));
        assertEquals(main.getString(R.string.Chat_Chat_Title_Group) + " 3", text(list.getChildAt(3), R.id.tvName));
        ChatAct chat = openRoom(list, "Carol Park");
        // The chat screen's action bar uses a data-bound custom view, so its binding is fetched
        // from that view to read the title.
        ActionBarChatBinding bar = DataBindingUtil.getBinding(chat.getSupportActionBar().getCustomView());
        assertEquals("Carol Park", bar.tvTitle.getText().toString());
    }

    // ---------------------------------------------------------------------------------------------
    // 2. open a room

    @Test
    public void aRoomShowsItsHistoryWithDatesAndSenders() throws Exception {
        startServer(ChatJobsTest::twoRooms);
        ChatAct chat = openRoom("Development");
        String day = ChatFormatKt.formatDate(1700000000000L);
        // Each row's texts are joined with "|": the member's own chat reads marker|time|text, and
        // another member's chat reads sender|text|time.
        List<String> shown = rows(chat);
        // the last-read row stands before bob's chat until alice's read position comes back from the server
        shown.remove(chat.getString(R.string.Chat_Chat_LastRead));
        // The three remaining rows are the day header, the own chat marked read, and member 101's
        // chat. The last is checked by prefix and suffix only.
        assertEquals(3, shown.size());
        assertEquals(Arrays.asList(day, chat.getString(R.string.Chat_Chat_Read) + "|" + ChatFormatKt.formatTime(1700000000000L) + "|Good morning"),
                shown.subList(0, 2));
        assertTrue(shown.get(2).startsWith("Bob Lee|Morning!|"));
        assertTrue(shown.get(2).endsWith(ChatFormatKt.formatTime(1700000060000L)));
    }

    @Test
    public void scrollingToTheTopPagesOlderChats() throws Exception {
        // Development then holds 47 chats: the two seeded ones plus 45 numbered ones.
        startServer(c -> twoRoomsWithChats(c, 45));
        // the newest 20 chats, then each scroll to the top brings the 20 before the oldest shown
        ChatAct chat = openRoom("Development");
        // Row 0 is the day header, so row 1 is the oldest chat loaded. The first page begins at
        // chat 25, and after one scroll the list begins at chat 5.
        assertTrue(rows(chat).get(1).startsWith("Bob Lee|chat 25"));
        assertTrue(last(rows(chat)).startsWith("chat 45|"));
        assertTrue(last(rows(chat)).endsWith(ChatFormatKt.formatTime(1700000100000L + 45 * 60000L)));
        scrollToTop(chat);
        assertTrue(rows(chat).get(1).startsWith("Bob Lee|chat 5|"));
        scrollToTop(chat);
        assertTrue(rows(chat).get(1).endsWith("|Good morning"));
        // After the third page reaches the seeded "Good morning", the number of rows holding "chat
        // " must be 45, the count seeded.
        assertEquals(45, rows(chat).stream().filter(row -> row.contains("chat ")).count());
    }

    private static void scrollToTop(ChatAct chat) throws InterruptedException {
        ListView list = chat.findViewById(R.id.lvChatList);
        // Calls the list's scroll listener directly, with the first visible item at 0, five items
        // visible and the adapter's full count as the total. These are the values the list reports
        // when it sits at its top.
        shadowOf(list).getOnScrollListener().onScroll(list, 0, 5, list.getAdapter().getCount());
        settle();
    }

    // ---------------------------------------------------------------------------------------------
    // 3. send and receive

    @Test
    public void aSentChatShowsAndOtherMembersChatsArriveLive() throws Exception {
        startServer(ChatJobsTest::twoRooms);
        ChatAct chat = openRoom("Development");
        send(chat, "Lunch at noon?");
        assertTrue(last(rows(chat)).endsWith("|Lunch at noon?"));
        // Each send is expected as one request of code 3210; the other tests use this count to
        // tell whether a send went out.
        assertEquals(1, MessengerServer.requests(3210));

        // bob answers in the open room
        MessengerServer.chat(101, 3000, "Sure");
        settle();
        // A chat pushed by member 101 into the open room 3000 must become the new last row once
        // settled.
        assertTrue(last(rows(chat)).startsWith("Bob Lee|Sure|"));

        // carol writes in the other room: an alert, and the room list shows it with its unread count
        MessengerServer.chat(102, 3001, "Report is due");
        settle();
        // The alert for the room that is not open is a toast whose texts include the new chat.
        assertTrue(joinedTexts(ShadowToast.getLatestToast().getView()).contains("Report is due"));
        RecyclerView list = roomListFragment().getView().findViewById(R.id.recyclerView);
        relayout(list);
        assertEquals("Report is due", text(list.getChildAt(0), R.id.tvChat));
        // Sales stays at the top, and its unread count goes from 2 to 3.
        assertEquals("3", text(list.getChildAt(0), R.id.tvUnread));
    }

    @Test
    public void aRoomOpenedAgainShowsWhatIsSent() throws Exception {
        // more chats than the list shows at once
        startServer(c -> twoRoomsWithChats(c, 20));
        ChatAct first = openRoom("Development");
        send(first, "First time");
        // back to the room list, then the same room again
        first.onBackPressed();
        // onBackPressed only finishes the ChatAct. Its controller, the last one opened, is driven
        // through pause, stop and destroy by hand, and the main activity is resumed, matching what
        // the system does on returning.
        opened.get(opened.size() - 1).pause().stop().destroy();
        mainController.resume();
        idle(1);
        ChatAct chat = openRoom(roomListFragment().getView().findViewById(R.id.recyclerView), "Development");
        send(chat, "Back again");
        assertTrue(last(rows(chat)).endsWith("|Back again"));
        // Two 3210 requests, one from each ChatAct instance, show that the reopened room really
        // sends rather than only showing the chat locally.
        assertEquals(2, MessengerServer.requests(3210));
    }

    private static void send(ChatAct chat, String text) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.etInputText)).setText(text);
        chat.findViewById(R.id.tvSend).performClick();
        // Lets the send's reply arrive before the caller reads rows.
        settle();
    }

    private static String last(List<String> rows) {
        // Throws IndexOutOfBoundsException on an empty list; it is only called on rooms that
        // already have rows.
        return rows.get(rows.size() - 1);
    }

    // ---------------------------------------------------------------------------------------------
    // 4. long text

    @Test
    public void aLongChatGoesAsAFileAndOpensWhole() throws Exception {
        startServer(ChatJobsTest::twoRooms);
        ChatAct chat = openRoom("Development");
        StringBuilder text = new StringBuilder();
        // Appends numbered sentences until the text passes 300 characters, well above the 200 at
        // which a chat goes as a long one.
        for (int i = 0; text.length() <= 300; i++) {
            text.append("line ").append(i).append(" of the minutes. ");
        }
        send(chat, text.toString().trim());
        // The row shows only the first 200 characters of the text.
        assertTrue(last(rows(chat)).endsWith("|" + text.substring(0, 200)));

        row(chat, rows(chat).size() - 1).findViewById(R.id.tvContents).performClick();
        LongChatAct longChat = open(LongChatAct.class, started(LongChatAct.class));
        // LongChatAct loads the whole text asynchronously, so this waits until its view is
        // non-empty. The loaded text is expected to end with a newline.
        waitFor(() -> !((TextView) longChat.findViewById(R.id.editText)).getText().toString().isEmpty());
        assertEquals(text.toString().trim() + "\n", ((TextView) longChat.findViewById(R.id.editText)).getText().toString());
    }

    /** The row the room's list shows at a position. */
    private static View row(ChatAct chat, int position) {
        ListView list = chat.findViewById(R.id.lvChatList);
        // getView with a null convertView builds a fresh row from the adapter's current data, even
        // for a row that is off screen.
        return list.getAdapter().getView(position, null, list);
    }

    // ---------------------------------------------------------------------------------------------
    // 5. files and photos

    @Test
    public void aFileAndAPhotoGoIntoTheRoomAndOpen() throws Exception {
        startServer(ChatJobsTest::twoRooms);
        ChatAct chat = openRoom("Development");
        // Files go under the activity's cache dir so the picker results can point at real paths.
        File doc = new File(chat.getCacheDir(), "minutes.txt");
        Files.write(doc.toPath(), "the minutes of monday".getBytes(StandardCharsets.UTF_8));
        // the attach button opens the panel: photo, video, file, camera
        chat.findViewById(R.id.ivAddFile).performClick();
        // All four panel entries must be visible after a single tap on the attach button.
        for (int id : new int[] {R.id.llAddFile_Photo, R.id.llAddFile_Video, R.id.llAddFile_File, R.id.llAddFile_Camera}) {
            assertTrue(chat.findViewById(id).isShown());
        }
        chat.findViewById(R.id.llAddFile_File).performClick();
        // The pick goes through startActivityForResult, so the test takes the started intent and
        // feeds back a chosen path as the picker's result.
        Intent explorer = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(FileExplorerAct.class.getName(), explorer.getComponent().getClassName());
        shadowOf(chat).receiveResult(explorer, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(ExtraKey.ARR_STR_FILE_LIST.name(), new ArrayList<>(Arrays.asList(doc.getPath()))));
        settle();
        assertTrue(last(rows(chat)).contains("minutes.txt"));

        File photo = new File(chat.getCacheDir(), "view.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 PNG is enough for the gallery path and for the byte-for-byte comparison of
            // the saved copy later.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.llAddFile_Photo).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(GalleryAct.class.getName(), gallery.getComponent().getClassName());
        // The no-argument constructor is reached by reflection with setAccessible, so the test can
        // build an item and set only its path.
        java.lang.reflect.Constructor<GalleryItem> make = GalleryItem.class.getDeclaredConstructor();
        make.setAccessible(true);
        GalleryItem picked = make.newInstance();
        picked.setPath(photo.getPath());
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra(ExtraKey.ARR_STR_FILE_LIST.name(), new ArrayList<>(Arrays.asList(picked))));
        // the photo's row follows the file's once its upload is done and sent
        waitFor(() -> rows(chat).size() >= 2 && rows(chat).get(rows(chat).size() - 2).contains("minutes.txt|"));
        List<String> shown = rows(chat);
        // The file's row is second to last, so the photo's row is fileRow + 1.
        int fileRow = shown.size() - 2;
        assertTrue(shown.toString(), shown.get(fileRow).contains("minutes.txt|"));

        // the file: the dialog downloads it, then opens it with the viewer the system offers
        row(chat, fileRow).findViewById(R.id.llChatItem).performClick();
        idle(1);
        // The tap shows the shared FileDownloadDialog, and confirming starts the download. The
        // same button's label then switches to the open text, which waitFor checks together with
        // the file on disk.
        Dialog dialog = FileDownloadDialog.getInstance().getDialog();
        dialog.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> new File(PathConfig.getDownloadRoot(), "minutes.txt").exists()
                && ((TextView) dialog.findViewById(R.id.btnConfirm)).getText().toString().equals(chat.getString(R.string.FileList_Download_Open)));
        assertEquals("the minutes of monday", new String(Files.readAllBytes(new File(PathConfig.getDownloadRoot(), "minutes.txt").toPath()), StandardCharsets.UTF_8));
        dialog.findViewById(R.id.btnConfirm).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        // The open step starts a chooser whose wrapped EXTRA_INTENT must be an ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // the photo: its row loads the image from the file server; a tap opens the room's images, whose save button copies it
        row(chat, fileRow + 1);
        settle();
        row(chat, fileRow + 1).findViewById(R.id.ivImage).performClick();
        ChatImagePagerAct pager = open(ChatImagePagerAct.class, started(ChatImagePagerAct.class));
        // The save icon shows only once the pager holds the image, so waiting on it keeps the save
        // from running before the bytes exist.
        waitFor(() -> pager.findViewById(R.id.iv_download).getVisibility() == View.VISIBLE);
        pager.findViewById(R.id.iv_download).performClick();
        idle(1);
        // The saved copy must match the source file byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(PathConfig.getDownloadRoot(), "view.png").toPath())));
        assertEquals(pager.getString(R.string.Notification_File_Download_Content), ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------------------------------------
    // 6. message actions

    @Test
    public void aLongPressCopiesDeletesAndTellsWhoRead() throws Exception {
        startServer(ChatJobsTest::twoRooms);
        ChatAct chat = openRoom("Development");
        send(chat, "Typo in here");
        // The position of the chat just sent, the last row; the later actions address it by this
        // index.
        int mine = rows(chat).size() - 1;

        choose(chat, mine, chat.getString(R.string.Chat_Menu_Copy));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the chat's plain text in as the clipboard's first item.
        assertEquals("Typo in here", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // bob has read "Good morning"
        choose(chat, 1, chat.getString(R.string.Chat_Menu_Read));
        // Row 1 is the seeded "Good morning", just after the day header. The read dialog's first
        // entry must name member 101.
        assertTrue(joinedTexts(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getView(0, null, null))
                .startsWith("Bob Lee"));

        // nobody has read the new chat yet, so the policy (ChatDelete 1) lets alice delete it
        choose(chat, mine, chat.getString(R.string.Chat_Menu_Delete));
        settle();
        // Deleting sends one 3213 request, and the row at the same position then shows the deleted
        // text in place of the chat.
        assertEquals(1, MessengerServer.requests(3213));
        assertEquals("This message was deleted.", rows(chat).get(mine));
    }

    @Test
    public void aChatSavedToMyNotesShowsInMyNotes() throws Exception {
        startServer(ChatJobsTest::twoRooms);
        ChatAct chat = openRoom("Development");
        // The last row is member 101's "Morning!".
        int bobs = rows(chat).size() - 1;
        assertTrue(rows(chat).get(bobs).startsWith("Bob Lee|Morning!"));
        choose(chat, bobs, chat.getString(R.string.Chat_Menu_Send_Mynote));
        // The note is saved off the main thread, so the count is polled until the 5100 request
        // arrives.
        waitFor(() -> MessengerServer.requests(5100) == 1);
        assertEquals(1, MessengerServer.requests(5100));
        // a long chat: its whole text is fetched from the file server first
        String longText = String.join(" ", java.util.Collections.nCopies(30, "minutes of the day."));
        send(chat, longText);
        choose(chat, rows(chat).size() - 1, chat.getString(R.string.Chat_Menu_Send_Mynote));
        waitFor(() -> MessengerServer.requests(5100) == 2);
        assertEquals(2, MessengerServer.requests(5100));

        // More tab, My notes (its list asked of the server, 5001): the note is titled with the chat's date and sender and holds its text
        chat.finish();
        tap(main.findViewById(R.id.tabLayout), main.getString(R.string.Etc_Title));
        tap(main.findViewById(R.id.viewPager), main.getString(R.string.Etc_Menu_MyNote));
        com.pelvomex.officemessenger.ui.main.mynote.MyNoteAct notes =
                open(com.pelvomex.officemessenger.ui.main.mynote.MyNoteAct.class, started(com.pelvomex.officemessenger.ui.main.mynote.MyNoteAct.class));
        RecyclerView list = notes.findViewById(R.id.lvNoteList);
        // The expected title uses the same resource, the full date of the saved chat's send time
        // 1700000060000, and the sender's name.
        String title = notes.getString(R.string.MyNote_Chat_Receive_Title_Text, app.common.AndroidUtils.formatFullDate(1700000060000L), "Bob Lee");
        waitFor(() -> texts(list).contains(title));
        assertTrue(texts(list).toString(), texts(list).contains(title));
        assertTrue(texts(list).toString(), texts(list).contains("Morning!"));
        assertTrue(texts(list).toString(), texts(list).stream().anyMatch(shown -> shown.contains(longText)));
    }

    /** Long-presses a row's text and picks an action of the menu that opens. */
    private static void choose(ChatAct chat, int position, String action) throws InterruptedException {
        row(chat, position).findViewById(R.id.tvContents).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Entries are matched on all their joined text, so action must equal a whole label.
            if (joinedTexts(items.getAdapter().getView(i, null, items)).equals(action)) {
                // performItemClick, with the position also passed as the id, fires the dialog's
                // item listener as a tap would.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                idle(1);
                return;
            }
        }
        // Reached when no menu entry carries that label.
        throw new AssertionError("no " + action + " in the menu");
    }

    // ---------------------------------------------------------------------------------------------
    // 7. search in a room

    @Test
    public void searchingARoomHighlightsTheMatchesAndStepsThroughThem() throws Exception {
        startServer(c -> {
            twoRooms(c);
            JSONArray chats = c.optJSONArray("Rooms").optJSONObject(0).optJSONArray("Chats");
            // The seed adds "the Budget draft", then 30 of the member's own chats, then "final
            // budget" last. That is 34 chats in all, so the draft lies more than 30 chats back
            // from the newest.
            chats.put(json("{MemberKey: 101, Contents: 'the Budget draft', SendDate: 1700000100000}"));
            for (int i = 1; i <= 30; i++) {
                chats.put(json("{MemberKey: 100, Contents: 'chat " + i + "', SendDate: " + (1700000200000L + i * 60000L) + "}"));
            }
            chats.put(json("{MemberKey: 101, Contents: 'final budget', SendDate: 1700009000000}"));
        });
        ChatAct chat = openRoom("Development");
        ActionBarChatBinding bar = DataBindingUtil.getBinding(chat.getSupportActionBar().getCustomView());
        // The first tap on the more icon asks whether to load the whole history, and the dialog's
        // positive button confirms it.
        bar.ivMore.performClick();
        idle(1);
        // "Load": the whole history comes first (3204, then the older pages) and its progress goes
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, MessengerServer.requests(3204));
        // The progress image must be gone once loading ends.
        assertFalse(chat.findViewById(R.id.progressImage).isShown());
        // A second tap, with the history now loaded, opens the search bar.
        bar.ivMore.performClick();
        idle(1);
        EditText search = chat.findViewById(SearchIds.searchText);
        search.setText("budget");
        // Fires the IME search action as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(1);
        List<String> shown = rows(chat);
        // Both matches are found by their text, which keeps the check independent of header and
        // last-read rows; fin is the last row, "final budget".
        int draft = shown.indexOf(shown.stream().filter(row -> row.contains("the Budget draft")).findFirst().get());
        int fin = shown.size() - 1;
        // the oldest match is the current one
        assertEquals(Arrays.asList(0x5060BBFC, 0x50AAAAAA), Arrays.asList(highlight(chat, draft, "the ".length()), highlight(chat, fin, "final ".length())));
        assertEquals(0, highlight(chat, draft + 1, 0));

        // Next moves the current mark to the newer match, which swaps the two colours; Prev moves
        // it back.
        chat.findViewById(SearchIds.searchNext).performClick();
        idle(1);
        assertEquals(Arrays.asList(0x50AAAAAA, 0x5060BBFC), Arrays.asList(highlight(chat, draft, "the ".length()), highlight(chat, fin, "final ".length())));
        chat.findViewById(SearchIds.searchPrev).performClick();
        idle(1);
        assertEquals(0x5060BBFC, highlight(chat, draft, "the ".length()));
        chat.findViewById(SearchIds.searchClose).performClick();
        idle(1);
        assertFalse(search.isShown());
        // Closing hides the bar and clears the marks.
        assertEquals(0, highlight(chat, fin, "final ".length()));
    }

    /** The colour the row's text is marked with at a place, 0 for none. */
    private static int highlight(ChatAct chat, int position, int at) {
        CharSequence text = ((TextView) row(chat, position).findViewById(R.id.tvContents)).getText();
        // Text without spans carries no highlight.
        if (!(text instanceof Spanned)) {
            return 0;
        }
        // getSpans over the one character at at returns the spans covering it, and only the first
        // one's colour is read.
        BackgroundColorSpan[] spans = ((Spanned) text).getSpans(at, at + 1, BackgroundColorSpan.class);
        return spans.length == 0 ? 0 : spans[0].getBackgroundColor();
    }

    // ---------------------------------------------------------------------------------------------
    // 8. read position and receipts

    @Test
    public void openingARoomSendsTheReadPositionAndTheOtherMembersReadShows() throws Exception {
        startServer(ChatJobsTest::twoRooms);
        ChatAct chat = openRoom("Development");
        // Opening the room sends its read position once, as request 3212.
        assertEquals(1, MessengerServer.requests(3212));
        send(chat, "Are you there?");
        assertTrue(last(rows(chat)).endsWith("|Are you there?"));
        // A freshly sent chat starts without the read marker.
        assertFalse(last(rows(chat)).startsWith(chat.getString(R.string.Chat_Chat_Read)));

        // bob reads the room elsewhere: alice's chat shows as read
        MessengerServer.read(101, 3000);
        // After member 101 reads room 3000 on the server, the pushed notice must add the read
        // marker to the member's own chat.
        settle();
        assertTrue(last(rows(chat)).startsWith(chat.getString(R.string.Chat_Chat_Read) + "|"));
    }

    // ---------------------------------------------------------------------------------------------
    // rules of sending

    @Test
    public void twoHundredCharactersGoAsAPlainChatAndMoreAsALongOne() throws Exception {
        startServer(ChatJobsTest::twoRooms);
        ChatAct chat = openRoom("Development");
        // Exactly 200 characters: ten digits repeated twenty times.
        String text = String.join("", java.util.Collections.nCopies(20, "0123456789"));
        send(chat, text);
        // At 200 characters the chat stays type 5 with its full text as contents; one more
        // character makes it type 7. Both go out as 3210 requests.
        assertEquals(5, lastChat(chat).getType());
        assertEquals(text, lastChat(chat).getContents());
        send(chat, text + "!");
        assertEquals(7, lastChat(chat).getType());
        assertEquals(2, MessengerServer.requests(3210));
    }

    @Test
    public void aBlankChatCannotBeSent() throws Exception {
        startServer(ChatJobsTest::twoRooms);
        ChatAct chat = openRoom("Development");
        ((EditText) chat.findViewById(R.id.etInputText)).setText("   ");
        // Whitespace-only input keeps send disabled, while surrounding spaces are allowed once
        // there is other text.
        assertFalse(chat.findViewById(R.id.tvSend).isEnabled());
        ((EditText) chat.findViewById(R.id.etInputText)).setText(" hi ");
        assertTrue(chat.findViewById(R.id.tvSend).isEnabled());
    }

    @Test
    public void anUploadTheServerRefusesShowsAsFailed() throws Exception {
        startServer(c -> {
            twoRooms(c);
            try {
                // Sets the policy's total transfer limit to 1; the file below is one byte over
                // 1024 * 1024.
                c.getJSONObject("Policy").put("FileTransferTotalLimit", 1);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        ChatAct chat = openRoom("Development");
        File big = new File(chat.getCacheDir(), "big.bin");
        Files.write(big.toPath(), new byte[1024 * 1024 + 1]);
        chat.findViewById(R.id.llAddFile_File).performClick();
        // The next started activity's result returns the oversized file as the pick.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(ExtraKey.ARR_STR_FILE_LIST.name(), new ArrayList<>(Arrays.asList(big.getPath()))));
        settle();
        View pending = row(chat, rows(chat).size() - 1);
        // A refused upload leaves the row with its resend menu shown and its stop control gone,
        // and it shows a dialog. No 3210 request is sent.
        assertEquals(View.VISIBLE, pending.findViewById(R.id.llMenuFileReSend).getVisibility());
        assertEquals(View.GONE, pending.findViewById(R.id.llStop).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, MessengerServer.requests(3210));
    }

    private static ChatView lastChat(ChatAct chat) {
        ListView list = chat.findViewById(R.id.lvChatList);
        // Reads the ChatView model behind the last row, not its view, so the type and contents can
        // be checked directly.
        return (ChatView) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    // ---------------------------------------------------------------------------------------------

    private MainAct main;
    /**
     * Both fields stay null until roomList runs, and roomListFragment and openRoom read them.
     */
    private ActivityController<MainAct> mainController;

    /** Logs alice in, brings the Chat tab to the front and gives its room list. */
    private RecyclerView roomList() throws Exception {
        ActivityController<MainAct> controller = loginToMain();
        // Waits until the server has counted one 1006 request after login before the tabs are
        // touched.
        waitFor(() -> MessengerServer.requests(1006) == 1);
        mainController = controller;
        main = controller.get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 of the pager is the Chat tab, and the idle lets its fragment create its view.
        idle(1);
        RecyclerView list = roomListFragment().getView().findViewById(R.id.recyclerView);
        // With no item animator, removed or changed rows do not linger as extra children, so
        // getChildCount matches the data.
        list.setItemAnimator(null);
        relayout(list);
        return list;
    }

    private RoomListFragment roomListFragment() {
        // Searches the main activity's fragments and fails the test if no RoomListFragment is
        // attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RoomListFragment) {
                return (RoomListFragment) f;
            }
        }
        throw new AssertionError("no room list");
    }

    private static void relayout(View list) {
        // Measures and lays the list out at a fixed 480 by 1600, so the RecyclerView attaches
        // child views for the items that fit. The tests rely on that height holding all their room
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ChatAct openRoom(String name) throws Exception {
        return openRoom(roomList(), name);
    }

    private ChatAct openRoom(RecyclerView list, String name) throws Exception {
        // Lays out first so the rows reflect the latest data, then taps the first row whose name
        // matches.
        relayout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, R.id.tvName).equals(name)) {
                row.performClick();
                Intent intent = started(ChatAct.class);
                assertNotNull(intent);
                // The main activity is paused before ChatAct is created, as it would be when it
                // goes to the background.
                mainController.pause();
                ChatAct chat = open(ChatAct.class, intent);
                settle();
                return chat;
            }
        }
        throw new AssertionError("no room " + name);
    }

    /** Two seconds of real time for the session's replies, the main looper keeping pace. */
    private static void settle() throws InterruptedException {
        // Two seconds of wall-clock time rather than looper time, since the replies come back over
        // real I/O.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

}
