/*
 * Exercises the note screens end to end after login: MyNoteAct's list, MyNoteSendAct for writing
 * and editing, and MyNoteViewAct for reading. Each screen is reached by clicking through the one
 * before and opening the Intent it started. The notes helper seeds the server's company JSON
 * before the screens load, so each test begins with a known set of notes owned by member 100 plus
 * one owned by member 101. Checks go through visible text, using texts and find, and through
 * MessengerServer's request counters.
 */
package com.pelvomex.officemessenger.ui.main.mynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ServerTestBase;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.projectlib.ui.MyRichEditor;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.ui.base.FileDownloadDialog;
import com.pelvomex.officemessenger.ui.main.MainAct;
import com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct;
import com.pelvomex.officemessenger.ui.main.filelist.FileListAct;

import org.json.JSONArray;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** My notes (JOBS 55-57) from LoginAct against the stand-in: list, search, paging, delete, write, read, edit. */
@RunWith(RobolectricTestRunner.class)
public class MyNoteJobsTest extends ServerTestBase {
    /**
     * Holds the MainAct controller that openMyNotes logs in to; no test reads it after that.
     */
    private ActivityController<MainAct> main;

    /** count notes of alice's, "Note 1" the oldest, and one of bob's. */
    private static void notes(JSONObject company, int count) {
        try {
            // Notes are added in order from 1 to count, so Note count is the last one added. With
            // 25 notes the list shows Note 25 on its first load and Note 1 only after paging, so
            // the newest comes first.
            JSONArray list = new JSONArray();
            for (int i = 1; i <= count; i++) {
                list.put(new JSONObject().put("MemberKey", 100).put("Title", "Note " + i).put("Contents", "<b>Text " + i + "</b>"));
            }
            // A note owned by member 101 is added after the others; the list test asserts that it
            // never shows.
            list.put(new JSONObject().put("MemberKey", 101).put("Title", "Bob's note").put("Contents", "mine"));
            company.put("Notes", list);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in, taps More, then My notes, and opens the list it starts. */
    private MyNoteAct openMyNotes() throws Exception {
        // The More tab, and then its My notes row, are found by their displayed text, so a changed
        // string resource changes what gets tapped.
        main = loginToMain();
        tap(main.get().findViewById(R.id.tabLayout), main.get().getString(R.string.Etc_Title));
        tap(main.get().findViewById(R.id.viewPager), main.get().getString(R.string.Etc_Menu_MyNote));
        Intent intent = started(MyNoteAct.class);
        assertNotNull(intent);
        return open(MyNoteAct.class, intent);
    }

    /**
     * Waits for a dialog to be showing, presses its positive button, then idles once so the
     * confirmed action's callbacks run before the next check.
     */
    private static void confirm() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
    }

    @Test
    public void theNotesListPagesSearchesAndDeletes() throws Exception {
        startServer(c -> notes(c, 25));
        MyNoteAct act = openMyNotes();
        RecyclerView list = act.findViewById(R.id.lvNoteList);
        // The body was seeded as <b>Text 25</b>, and the row shows it as Text 25 without markup.
        waitFor(() -> texts(list).contains("Note 25"));
        assertTrue(texts(list).contains("Text 25"));
        assertFalse(texts(list).contains("Bob's note"));

        // paging: the last rows bring the older page
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // 26 rows after the older page arrives means 25 notes plus the one date row they share.
        // The second scroll to the new end brings Note 1 into view.
        waitFor(() -> list.getAdapter().getItemCount() == 26);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> texts(list).contains("Note 1"));
        assertTrue(texts(list).toString(), texts(list).contains("Note 1"));

        // search: Note 2 and 20-25 under one date row
        ((EditText) act.findViewById(R.id.etSearch)).setText("Note 2");
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        assertEquals(8, list.getAdapter().getItemCount());
        ((EditText) act.findViewById(R.id.etSearch)).setText("");
        waitFor(() -> list.getAdapter().getItemCount() == 26);
        list.scrollToPosition(0);
        idle(1);

        // select two and delete them: gone from the list and from the stand-in
        shadowOf(act).clickMenuItem(R.id.message_select_delete);
        tap(list, "Note 25");
        tap(list, "Note 24");
        shadowOf(act).clickMenuItem(R.id.tvOK);
        confirm();
        waitFor(() -> !texts(list).contains("Note 25"));
        assertFalse(texts(list).contains("Note 24"));
        assertTrue(texts(list).contains("Note 23"));
        act.finish();
        act.finish();
        // A new MyNoteAct loads from the server again, so the deleted notes missing there shows
        // that the delete reached the server and not just the adapter.
        MyNoteAct again = open(MyNoteAct.class, new Intent(act, MyNoteAct.class));
        RecyclerView fresh = again.findViewById(R.id.lvNoteList);
        waitFor(() -> texts(fresh).contains("Note 23"));
        assertFalse(texts(fresh).contains("Note 25"));
    }

    @Test
    public void pagingStopsAtTheLastPage() throws Exception {
        // 21 notes make a first page of 20 and an older page of one, seen as 22 rows: 21 notes and
        // a date row.
        startServer(c -> notes(c, 21));
        MyNoteAct act = openMyNotes();
        RecyclerView list = act.findViewById(R.id.lvNoteList);
        waitFor(() -> texts(list).contains("Note 21"));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        // the older page held one note, shorter than a page: nothing more is asked for
        list.scrollToPosition(0);
        idle(1);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(2);
        assertEquals(2, MessengerServer.requests(5001));
    }

    /** From the list's new-note menu: the note screen, as a controller (its state can be saved). */
    private ActivityController<MyNoteSendAct> newNote(MyNoteAct list) throws InterruptedException {
        // The menu starts MyNoteSendAct; it is built from that Intent as a controller so the test
        // can drive its lifecycle, and is added to opened with the other screens.
        shadowOf(list).clickMenuItem(R.id.action_create_message);
        ActivityController<MyNoteSendAct> send = Robolectric.buildActivity(MyNoteSendAct.class, started(MyNoteSendAct.class)).setup();
        opened.add(send);
        return send;
    }

    private static MyRichEditor editor(MyNoteSendAct send) {
        return send.findViewById(R.id.etContents);
    }

    @Test
    public void aWrittenNoteWithAFileIsRegisteredAndListed() throws Exception {
        startServer(c -> notes(c, 1));
        MyNoteAct act = openMyNotes();
        RecyclerView list = act.findViewById(R.id.lvNoteList);
        waitFor(() -> texts(list).contains("Note 1"));

        // the draft: kept when the screen goes away unsent, there again on the next one
        ActivityController<MyNoteSendAct> first = newNote(act);
        ((EditText) first.get().findViewById(R.id.etInfoTitle)).setText("Shopping");
        // The body is set as HTML, and the draft check compares HTML, so the bold tag must come
        // back unchanged.
        editor(first.get()).setHtml("<b>Milk</b> and bread");
        // Pausing, saving state and stopping without sending is the path that must keep the draft;
        // the next screen from newNote must show the same title and body.
        first.pause().saveInstanceState(new Bundle()).stop();
        ActivityController<MyNoteSendAct> send = newNote(act);
        assertEquals("Shopping", ((EditText) send.get().findViewById(R.id.etInfoTitle)).getText().toString());
        assertEquals("<b>Milk</b> and bread", editor(send.get()).getHtml());

        // the full-screen editor, from a long press on the editor button, gives the body back changed
        send.get().findViewById(R.id.ibActionEditor).performLongClick();
        // The long press starts the full-screen editor for a result. Its Intent is opened as a
        // MessageEditorAct, and that screen's result code and Intent are handed back to the note
        // screen with receiveResult.
        Intent editing = shadowOf(send.get()).getNextStartedActivityForResult().intent;
        com.pelvomex.officemessenger.ui.main.messageeditor.MessageEditorAct full =
                open(com.pelvomex.officemessenger.ui.main.messageeditor.MessageEditorAct.class, new Intent(editing));
        ((MyRichEditor) full.findViewById(R.id.etContents)).setHtml("<b>Milk</b>, eggs and bread");
        shadowOf(full).clickMenuItem(R.string.common_ok);
        shadowOf(send.get()).receiveResult(editing, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        assertEquals("<b>Milk</b>, eggs and bread", editor(send.get()).getHtml());

        // a file from the file explorer
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "list.txt");
        Files.write(file.toPath(), "eggs, butter".getBytes(StandardCharsets.UTF_8));
        // Item 3 of the attach dialog's list is the choice that starts FileExplorerAct, as the
        // next check requires; the file written just before gives the attachment real content.
        send.get().findViewById(R.id.ivRegFile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        Intent explorer = started(FileExplorerAct.class);
        assertNotNull(explorer);
        ArrayList<String> picked = new ArrayList<>(Collections.singletonList(file.getPath()));
        // The explorer's answer is simulated: RESULT_OK with the file's path in the
        // ARR_STR_FILE_LIST extra.
        shadowOf(send.get()).receiveResult(explorer, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ExtraKey.ARR_STR_FILE_LIST.name(), picked));

        shadowOf(send.get()).clickMenuItem(R.string.MyNote_Send_Send);
        waitFor(() -> send.get().isFinishing());
        assertTrue(send.get().isFinishing());
        // Exactly one 5100 request is expected for the send.
        assertEquals(1, MessengerServer.requests(5100));
        waitFor(() -> texts(list).contains("Shopping"));
        View row = find(list, "Shopping");
        // find returns the matching TextView; climbing parents until the RecyclerView is the
        // parent gives the whole row, whose preview and attachment icon are then checked.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // The row previews the body without tags: <b>Milk</b>, eggs and bread reads Milk, eggs and
        // bread.
        assertTrue(texts(row).contains("Milk, eggs and bread"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivAttachment).getVisibility());
    }

    @Test
    public void aNoteWithoutATitleIsRefused() throws Exception {
        startServer(c -> notes(c, 1));
        MyNoteAct act = openMyNotes();
        ActivityController<MyNoteSendAct> send = newNote(act);
        // Only the body is filled in. Sending must show the missing-title toast, keep the screen
        // open and send no 5100 request.
        editor(send.get()).setHtml("no title");
        shadowOf(send.get()).clickMenuItem(R.string.MyNote_Send_Send);
        idle(2);
        assertEquals(act.getString(R.string.MyNote_Send_Error_Title), ShadowToast.getTextOfLatestToast());
        assertFalse(send.get().isFinishing());
        assertEquals(0, MessengerServer.requests(5100));
    }

    /** Taps a note in the list and opens the screen it starts. */
    private MyNoteViewAct view(RecyclerView list, String title) throws InterruptedException {
        // The view screen fills in its title after loading, so the helper waits until tvInfoTitle
        // shows the tapped title before returning.
        tap(list, title);
        MyNoteViewAct view = open(MyNoteViewAct.class, started(MyNoteViewAct.class));
        waitFor(() -> title.equals(text(view, R.id.tvInfoTitle)));
        return view;
    }

    private static String body(MyNoteViewAct view) {
        // The body is taken from the last loadDataWithBaseURL call that Robolectric's WebView
        // shadow recorded.
        return shadowOf((WebView) view.findViewById(R.id.etContents)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aNoteShowsItsBodyFilesAndNeighbours() throws Exception {
        startServer(c -> {
            notes(c, 3);
            try {
                // The note at index 1, Note 2, gets one attached file named list.txt whose text is
                // eggs.
                c.getJSONArray("Notes").getJSONObject(1).put("Files",
                        new JSONArray().put(new JSONObject().put("FileName", "list.txt").put("Text", "eggs")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        RecyclerView list = openMyNotes().findViewById(R.id.lvNoteList);
        waitFor(() -> texts(list).contains("Note 3"));
        MyNoteViewAct view = view(list, "Note 2");
        assertTrue(body(view).startsWith("<b>Text 2</b>"));
        assertEquals("list.txt", text(view, R.id.tvFileName));

        // the attachment: the note's file list
        view.findViewById(R.id.llFileInfo).performClick();
        FileListAct files = open(FileListAct.class, started(FileListAct.class));
        idle(1);
        assertTrue(texts(files.getWindow().getDecorView()).toString(), texts(files.getWindow().getDecorView()).contains("list.txt"));
        // tapped, the download dialog brings it from the file server
        tap(files.getWindow().getDecorView(), "list.txt");
        // Confirming the singleton download dialog fetches the file into PathConfig's download
        // root; the test waits for the file to exist and idles once before reading its contents.
        FileDownloadDialog.getInstance().getDialog().findViewById(R.id.btnConfirm).performClick();
        File local = new File(PathConfig.getDownloadRoot(), "list.txt");
        waitFor(local::exists);
        idle(1);
        assertEquals("eggs", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        FileDownloadDialog.getInstance().dismissAllowingStateLoss();

        // previous is the older note, next the newer one
        view.findViewById(R.id.ll_message_pre_btn).performClick();
        MyNoteViewAct older = open(MyNoteViewAct.class, started(MyNoteViewAct.class));
        waitFor(() -> "Note 1".equals(text(older, R.id.tvInfoTitle)));
        assertEquals("Note 1", text(older, R.id.tvInfoTitle));
        // Next is pressed on the Note 2 screen, not on the older one just opened, so its neighbour
        // is Note 3.
        view.findViewById(R.id.ll_message_next_btn).performClick();
        MyNoteViewAct newer = open(MyNoteViewAct.class, started(MyNoteViewAct.class));
        waitFor(() -> "Note 3".equals(text(newer, R.id.tvInfoTitle)));
        assertEquals("Note 3", text(newer, R.id.tvInfoTitle));
    }

    @Test
    public void aNoteIsChangedThenDeleted() throws Exception {
        startServer(c -> notes(c, 2));
        MyNoteAct act = openMyNotes();
        RecyclerView list = act.findViewById(R.id.lvNoteList);
        waitFor(() -> texts(list).contains("Note 2"));

        // edit: the note's text in the editor, the changed note in the list in its place
        MyNoteViewAct view = view(list, "Note 2");
        // In the info menu's list, item 0 edits the note; item 1 is used later to delete it.
        view.findViewById(R.id.lvMenuInfo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The edit screen is built from the started Intent and idled once so the note's title and
        // HTML body are loaded into it.
        ActivityController<MyNoteSendAct> send = Robolectric.buildActivity(MyNoteSendAct.class, started(MyNoteSendAct.class)).setup();
        opened.add(send);
        idle(1);
        assertEquals("<b>Text 2</b>", editor(send.get()).getHtml());
        EditText title = send.get().findViewById(R.id.etInfoTitle);
        assertEquals("Note 2", title.getText().toString());
        title.setText("Note 2 changed");
        shadowOf(send.get()).clickMenuItem(R.string.MyNote_Send_Send);
        // Waiting until the old title is gone as well as the new one shown checks that the edited
        // row replaced the old one instead of being added beside it.
        waitFor(() -> texts(list).contains("Note 2 changed") && !texts(list).contains("Note 2"));
        assertTrue(send.get().isFinishing());
        assertFalse(texts(list).contains("Note 2"));

        // the changed note reads as written; delete it
        MyNoteViewAct changed = view(list, "Note 2 changed");
        assertTrue(body(changed).startsWith("<b>Text 2</b>"));
        changed.findViewById(R.id.lvMenuInfo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // After the delete is confirmed, the view screen must finish and the list must drop the
        // row.
        confirm();
        waitFor(changed::isFinishing);
        assertTrue(changed.isFinishing());
        waitFor(() -> !texts(list).contains("Note 2 changed"));
        assertTrue(texts(list).contains("Note 1"));

        // gone on the stand-in: the list asked again holds Note 1 alone
        int lists = MessengerServer.requests(5001);
        act.finish();
        RecyclerView fresh = open(MyNoteAct.class, new Intent(act, MyNoteAct.class)).findViewById(R.id.lvNoteList);
        waitFor(() -> MessengerServer.requests(5001) > lists);
        idle(1);
        assertTrue(texts(fresh).contains("Note 1"));
        assertFalse(texts(fresh).contains("Note 2 changed"));
    }
}
