/*
 * Exercises the app's file features in Robolectric against MessengerServer. Each test seeds the
 * company JSON with files attached to chats, messages or notes, logs in through ServerTestBase,
 * and then works the file box tab, a file's menu, the download dialog, document preview, the file
 * explorer, the gallery and the file lists by tapping views. Results are checked through started
 * and result intents, files under PathConfig.getDownloadRoot(), the server's counters and its
 * upload and message records. Lists are read by laying them out at a fixed large size and joining
 * each row's TextView texts with "|"; rows(), showsOnly(), row() and names() all build on that.
 */
package com.pelvomex.officemessenger.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ServerTestBase;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.ui.main.filebox.FileBoxFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The files jobs from LoginAct, against the stand-in: the file box, downloads, preview, file lists, explorer, gallery. */
@RunWith(RobolectricTestRunner.class)
public class FilesJobsTest extends ServerTestBase {

    /** The download dialog is one shared instance: a test leaves it closed, as a user's back press does. */
    @org.junit.After
    public void closeTheDownloadDialog() {
        // getInstance() returns the one shared dialog, so a dialog left added would still be
        // showing in the next test.
        com.pelvomex.officemessenger.ui.base.FileDownloadDialog dialog = com.pelvomex.officemessenger.ui.base.FileDownloadDialog.getInstance();
        if (dialog.isAdded()) {
            // dismissAllowingStateLoss does not throw if the hosting activity's state has already
            // been saved. idle(1) then lets the removal run.
            dialog.dismissAllowingStateLoss();
            idle(1);
        }
    }

    /** Bob's chat in the Development room (bob and alice) carrying a file. */
    private static void chatFile(JSONObject company, long from, JSONObject file) throws JSONException {
        // Each call appends to the first room's chats. The contents are empty, so the chat carries
        // only the file, and from is the sender's member key (101 for bob, 100 for alice in these
        // tests).
        company.getJSONArray("Rooms").getJSONObject(0).getJSONArray("Chats")
                .put(new JSONObject().put("MemberKey", from).put("Contents", "").put("File", file));
    }

    private static JSONObject file(String name, String contents) throws JSONException {
        // Contents is the file's body as the server serves it; download tests compare the local
        // copy byte for byte against it.
        return new JSONObject().put("FileName", name).put("Contents", contents);
    }

    /** The file box tab of the main screen, its rows laid out. */
    private static View fileBox() {
        // The fragment is reached through its companion's single instance, and requireView()
        // throws if the file box tab has no view yet.
        View root = FileBoxFragment.Companion.getINSTANCE().requireView();
        layOut(root.findViewById(R.id.recyclerView));
        return root;
    }

    private static void layOut(View view) {
        // An exact 1000 by 20000 px measure and layout make the list create a child for every row
        // that fits. getChildCount() then covers the whole list, which the counts below, such as
        // 22 rows, depend on.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 20000);
    }

    /** The texts each row of a list shows, one string a row. */
    private static List<String> rows(RecyclerView list) {
        // Only laid-out children are read, so a row beyond the 20000 px height would not be
        // counted.
        layOut(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            // Example: a row with TextViews showing plan.pdf and a size gives "plan.pdf|<size>|".
            texts(list.getChildAt(i), row);
            out.add(row.toString());
        }
        return out;
    }

    private static void texts(View view, StringBuilder out) {
        // Buttons and EditTexts are TextViews too, so their text is included. Views that are
        // neither a TextView nor a group add nothing.
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * True only if the counts match and row i contains names[i], in the same order. The match is
     * by substring, so "plan.pdf" would also match a row showing "old-plan.pdf".
     */
    private static boolean showsOnly(RecyclerView list, String... names) {
        List<String> rows = rows(list);
        if (rows.size() != names.length) {
            return false;
        }
        for (int i = 0; i < names.length; i++) {
            if (!rows.get(i).contains(names[i])) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // 1. file box

    /** Each label of the type chooser asks for its own type; All shows everything again. */
    @Test
    public void theTypeFilterPicksEachType() throws Exception {
        // The order matches the labels array below, one file per filter: ppt, doc, xls, hwp, pdf,
        // txt, image and the catch-all for the zip.
        String[] names = {"deck.pptx", "letter.docx", "sheet.xls", "form.hwp", "scan.pdf", "note.txt", "photo.png", "archive.zip"};
        startServer(c -> {
            try {
                for (String name : names) {
                    chatFile(c, 101, file(name, name));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        loginToMain();
        // The first code-1006 request marks the login sync as under way before the tab is read.
        waitFor(() -> MessengerServer.requests(1006) == 1);
        RecyclerView list = fileBox().findViewById(R.id.recyclerView);
        // All eight files must be listed before filtering, or a later single-row check could pass
        // on a list that has not loaded.
        waitFor(() -> rows(list).size() == names.length);
        int[] labels = {R.string.filter_ppt, R.string.filter_doc, R.string.filter_xls, R.string.filter_hwp,
                R.string.filter_pdf, R.string.filter_txt, R.string.filter_img, R.string.filter_etc};
        for (int i = 0; i < labels.length; i++) {
            pickFilter(labels[i]);
            String name = names[i];
            // The name is copied into a local so the lambda can capture it. The assertion after
            // the wait reports the name and rows that were seen.
            waitFor(() -> showsOnly(list, name));
            assertTrue(name + " " + rows(list), showsOnly(list, name));
        }
        // The All label restores the full list of eight.
        pickFilter(R.string.filter_all);
        waitFor(() -> rows(list).size() == names.length);
        assertEquals(names.length, rows(list).size());
    }

    private static void pickFilter(int label) {
        // The filter button opens a list dialog, and pick() taps the row whose title is the
        // label's string.
        fileBox().findViewById(R.id.btnFilter).performClick();
        pick(org.robolectric.RuntimeEnvironment.getApplication().getString(label));
    }

    /** Picks the row of the list dialog in front that shows a label. */
    private static void pick(String label) {
        // The chooser is the latest dialog shown. Its adapter's items are FilterItem objects,
        // matched by title.
        androidx.appcompat.app.AlertDialog chooser = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView items = chooser.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((com.pelvomex.officemessenger.constants.FilterItem) items.getAdapter().getItem(i)).getTitle().equals(label)) {
                // Every row whose title equals the label is clicked; performItemClick needs no
                // view here.
                items.performItemClick(null, i, i);
            }
        }
        // The chooser is dismissed explicitly, then one second of looper time lets the filter
        // apply.
        chooser.dismiss();
        idle(1);
    }

    @Test
    public void theFileBoxListsReceivedAndSentFilesAndSearches() throws Exception {
        startServer(c -> {
            try {
                // Twenty older files from bob, then plan.pdf from bob and budget.xlsx from alice
                // (key 100, the logged-in user), plus minutes.txt on the first message.
                for (int i = 1; i <= 20; i++) {
                    chatFile(c, 101, file("old-" + i + ".txt", "old"));
                }
                chatFile(c, 101, file("plan.pdf", "the plan"));
                chatFile(c, 100, file("budget.xlsx", "numbers"));
                c.getJSONArray("Messages").getJSONObject(0).put("Files", new JSONArray().put(file("minutes.txt", "said")));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        loginToMain();
        waitFor(() -> MessengerServer.requests(1006) == 1);
        idle(1);
        RecyclerView list = fileBox().findViewById(R.id.recyclerView);
        // received, newest first: the message's file, then the chats'; the page shown reaches its end and the next is asked for
        waitFor(() -> rows(list).size() == 22);
        List<String> received = rows(list);
        assertEquals(received.toString(), 22, received.size());
        // Newest first: minutes.txt at index 0, plan.pdf at 1, and the oldest chat file,
        // old-1.txt, last at index 21.
        assertTrue(received.get(0).contains("minutes.txt") && received.get(1).contains("plan.pdf"));
        assertTrue(received.get(21).contains("old-1.txt"));
        // the login sync asked for the newest page, the list for the next (and may ask once more, to find no more)
        assertTrue(MessengerServer.requests(7005) >= 2);

        // The send tab lists only what alice sent.
        fileBox().findViewById(R.id.send).performClick();
        assertTrue(rows(list).toString(), showsOnly(list, "budget.xlsx"));

        fileBox().findViewById(R.id.receive).performClick();
        ((EditText) fileBox().findViewById(R.id.etSearch)).setText("PLA");
        waitFor(() -> MessengerServer.requests(7011) == 1 && showsOnly(list, "plan.pdf"));
        assertTrue(rows(list).toString(), showsOnly(list, "plan.pdf"));
        fileBox().findViewById(R.id.send).performClick();
        ((EditText) fileBox().findViewById(R.id.etSearch)).setText("BUD");
        // On the send tab the same kind of search is one code-7009 request instead.
        waitFor(() -> MessengerServer.requests(7009) == 1 && showsOnly(list, "budget.xlsx"));
        assertTrue(rows(list).toString(), showsOnly(list, "budget.xlsx"));
        // cleared again: the file box is one shared fragment, whose saved search box the next main screen restores
        fileBox().findViewById(R.id.ivClear).performClick();
        // One second lets the cleared search reload before teardown.
        idle(1);
    }

    // ---------------------------------------------------------------------------------------------
    // 2. a file's menu

    /** Alice logged in, her file box showing bob's chat files. */
    private MainAct fileBoxWith(JSONObject... files) throws Exception {
        // With no company change, fileBoxWith seeds only the given files.
        return fileBoxWith(c -> { }, files);
    }

    /**
     * The files are appended as bob's chats before the company callback runs, so a callback can
     * add chats that come after them.
     */
    private MainAct fileBoxWith(java.util.function.Consumer<JSONObject> company, JSONObject... files) throws Exception {
        startServer(c -> {
            try {
                for (JSONObject f : files) {
                    chatFile(c, 101, f);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            company.accept(c);
        });
        MainAct main = loginToMain().get();
        waitFor(() -> MessengerServer.requests(1006) == 1);
        RecyclerView list = fileBox().findViewById(R.id.recyclerView);
        // Waits until every seeded FileName appears and the row count equals the number of files,
        // so no row is missing or left over.
        waitFor(() -> {
            List<String> rows = rows(list);
            for (JSONObject f : files) {
                if (!rows.toString().contains(f.optString("FileName"))) {
                    return false;
                }
            }
            return rows.size() == files.length;
        });
        return main;
    }

    /** Taps the file box row of a file: its menu. */
    private static View menu(MainAct main, String name) {
        // Clicks the row showing the name, then gives the menu one second to appear as the
        // fragment tagged Modal. The failing assertion lists the rows and fragments.
        RecyclerView list = fileBox().findViewById(R.id.recyclerView);
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(name)) {
                list.getChildAt(i).performClick();
            }
        }
        idle(1);
        androidx.fragment.app.Fragment menu = main.getSupportFragmentManager().findFragmentByTag("Modal");
        assertNotNull(rows + " " + main.getSupportFragmentManager().getFragments(), menu);
        return menu.requireView();
    }

    /** The download dialog's view, once shown. */
    private static View downloadDialog(MainAct main) {
        // One second of looper time lets the dialog fragment's transaction run before it is looked
        // up by its tag.
        idle(1);
        return main.getSupportFragmentManager().findFragmentByTag("FileDownLoading").requireView();
    }

    @Test
    public void aFilesMenuOpensShowsInfoAndForwards() throws Exception {
        MainAct main = fileBoxWith(file("plan.pdf", "the plan"));
        // A copy with the same name and contents is written under the download root, so the menu
        // finds the file already downloaded.
        java.io.File local = new java.io.File(com.pelvomex.officemessenger.projectlib.PathConfig.getDownloadRoot(), "plan.pdf");
        local.getParentFile().mkdirs();
        java.nio.file.Files.write(local.toPath(), "the plan".getBytes());

        // open: the local copy goes to the viewer the user picks
        menu(main, "plan.pdf").findViewById(R.id.btnForward).performClick();
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        // The chooser wraps the viewing intent in EXTRA_INTENT. That intent carries the PDF type
        // and a URI ending with the file's name.
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent view = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().toString(), view.getData().toString().endsWith("/plan.pdf"));

        // info: the download dialog names the file and offers to open it
        menu(main, "plan.pdf").findViewById(R.id.btnDown).performClick();
        // The button with id btnDown opens the download dialog, whose message names the file.
        String info = ((TextView) downloadDialog(main).findViewById(R.id.tvMessage)).getText().toString();
        assertTrue(info, info.contains("plan.pdf"));
        ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FileDownLoading")).dismiss();

        // forward: a new message carrying the file
        menu(main, "plan.pdf").findViewById(R.id.btnOpen).performClick();
        android.content.Intent send = started(com.pelvomex.officemessenger.ui.main.message.MessageSendAct.class);
        assertNotNull(send);
        assertEquals("FILE_FORWARDING", send.getStringExtra(com.pelvomex.officemessenger.constants.ExtraKey.MESSAGE_WRITE_TYPE.name()));
        assertEquals("plan.pdf", com.pelvomex.officemessenger.projectlib.SessionState.getCurrentTask().getFileName());
        // sent to carol: the file server copies the file for the new message, which carries it
        com.pelvomex.officemessenger.ui.main.message.MessageSendAct compose = open(com.pelvomex.officemessenger.ui.main.message.MessageSendAct.class, send);
        compose.findViewById(R.id.ivAddReceiveMember).performClick();
        android.content.Intent select = started(com.pelvomex.officemessenger.ui.selectMember.SelectMemberAct.class);
        // The member picker's result is delivered by hand and names member 102 as the recipient.
        org.robolectric.Shadows.shadowOf(compose).receiveResult(select, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putStringArrayListExtra(com.pelvomex.officemessenger.constants.ExtraKey.ARR_STR_SELECT_MEMBER.name(), new ArrayList<>(java.util.Arrays.asList("102"))));
        // Sending finishes the compose screen once the server has answered.
        compose.findViewById(R.id.tvSend).performClick();
        waitFor(compose::isFinishing);
        assertTrue(compose.isFinishing());
        // uploads(100) lists entries of the form name:contents, so the server's copy must carry
        // the original bytes.
        assertTrue(MessengerServer.uploads(100).toString(), MessengerServer.uploads(100).contains("plan.pdf:the plan"));
        // The text before the first colon of the first message from 100 to 102 is the new
        // message's key; an entry such as "42:..." yields 42.
        long message = Long.parseLong(MessengerServer.messages(100, 102).get(0).split(":")[0]);
        // The client fills its file list for that message asynchronously, so the test waits before
        // checking the one file's name.
        waitFor(() -> com.pelvomex.officemessenger.projectlib.ChatHelper.getFileList(message).size() == 1);
        assertEquals("plan.pdf", com.pelvomex.officemessenger.projectlib.ChatHelper.getFileList(message).get(0).getFileName());
    }

    // ---------------------------------------------------------------------------------------------
    // 3. downloads

    private static String text(View view, int id) {
        // Reads a TextView's text inside a given view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String local(String path) throws java.io.IOException {
        // Reads a file under the download root, relative path included, as UTF-8 text.
        return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                com.pelvomex.officemessenger.projectlib.PathConfig.getDownloadRoot(), path)), java.nio.charset.StandardCharsets.UTF_8);
    }

    @Test
    public void aFileAndAFolderDownloadWithProgress() throws Exception {
        StringBuilder big = new StringBuilder();
        // Appends numbered lines until the text reaches 150,000 chars; the local copy must equal
        // this exact string.
        for (int i = 0; big.length() < 150_000; i++) {
            big.append("line ").append(i).append('\n');
        }
        // A folder is a FileName with a nested Files array: Docs holds a.txt and a sub folder that
        // holds b.txt.
        JSONObject folder = new JSONObject().put("FileName", "Docs").put("Files", new JSONArray()
                .put(file("a.txt", "first"))
                .put(new JSONObject().put("FileName", "sub").put("Files", new JSONArray().put(file("b.txt", "second")))));
        MainAct main = fileBoxWith(file("report.txt", big.toString()), folder);

        menu(main, "report.txt").findViewById(R.id.btnDown).performClick();
        View dialog = downloadDialog(main);
        // The confirm button starts the download, and the wait ends once the dialog shows 100%.
        dialog.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> "100%".equals(text(dialog, R.id.tvPercent)));
        assertEquals("100%", text(dialog, R.id.tvPercent));
        // When the download completes, the confirm button's text changes to the open label, and
        // the local file equals the served text.
        assertEquals(main.getString(R.string.FileList_Download_Open), text(dialog, R.id.btnConfirm));
        assertEquals(big.toString(), local("report.txt"));
        ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FileDownLoading")).dismiss();

        menu(main, "Docs").findViewById(R.id.btnDown).performClick();
        View folderDialog = downloadDialog(main);
        assertTrue(text(folderDialog, R.id.tvMessage), text(folderDialog, R.id.tvMessage).contains("Docs"));
        folderDialog.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> "100%".equals(text(folderDialog, R.id.tvPercent)));
        assertEquals("100%", text(folderDialog, R.id.tvPercent));
        // A folder downloads as a tree under its own name, nested levels included: Docs/a.txt and
        // Docs/sub/b.txt.
        assertEquals("first", local("Docs/a.txt"));
        assertEquals("second", local("Docs/sub/b.txt"));
    }

    /** A file the server no longer keeps: the dialog says it has expired, and nothing lands. */
    @Test
    public void anExpiredFileShowsTheExpiredText() throws Exception {
        // put() returns the same JSONObject, so the file is marked Expired on the server side.
        MainAct main = fileBoxWith(file("old.txt", "gone").put("Expired", true));
        menu(main, "old.txt").findViewById(R.id.btnDown).performClick();
        View dialog = downloadDialog(main);
        dialog.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> text(dialog, R.id.tvMessage).equals(main.getString(R.string.Notification_File_Download_Content_Delete)));
        assertEquals(main.getString(R.string.Notification_File_Download_Content_Delete), text(dialog, R.id.tvMessage));
        // The progress row is hidden and no local file is written.
        assertEquals(View.GONE, dialog.findViewById(R.id.llProgress).getVisibility());
        assertFalse(new java.io.File(com.pelvomex.officemessenger.projectlib.PathConfig.getDownloadRoot(), "old.txt").exists());
    }

    // ---------------------------------------------------------------------------------------------
    // 4. document preview

    @Test
    public void aPreviewableDocumentOpensInTheViewer() throws Exception {
        MainAct main = fileBoxWith(c -> {
            try {
                // Preview must be enabled both in the company policy and on the file itself.
                c.getJSONObject("Policy").put("DocPreview", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }, file("slides.pdf", "page one").put("DocPreview", true));

        // not downloaded: open asks the server for a preview key
        menu(main, "slides.pdf").findViewById(R.id.btnForward).performClick();
        android.content.Intent preview = started(com.pelvomex.officemessenger.ui.base.DocPreViewAct.class);
        assertNotNull(preview);
        com.pelvomex.officemessenger.ui.base.DocPreViewAct act = open(com.pelvomex.officemessenger.ui.base.DocPreViewAct.class, preview);
        // The WebView's shadow records the last URL it was asked to load.
        String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) act.findViewById(R.id.webView)).getLastLoadedUrl();
        // The viewer URL carries the company code, the member ID and the preview key the server
        // returned.
        assertTrue(url, url.startsWith(com.pelvomex.officemessenger.projectlib.PathConfig.apiBaseUrl + "/api/pdfviewer/viewer.html?CompanyCode=pelvomex&MemberID=alice&DocPreviewKey="));
        // the page the viewer loads is the document's
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("page one"));
    }

    // ---------------------------------------------------------------------------------------------
    // 6. file explorer

    private static java.io.File make(String path, String contents, long modified) throws java.io.IOException {
        // Creates a file under the download root with its parent folders and sets its modification
        // time, which the explorer's date sort reads.
        java.io.File f = new java.io.File(com.pelvomex.officemessenger.projectlib.PathConfig.getDownloadRoot(), path);
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), contents.getBytes());
        f.setLastModified(modified);
        return f;
    }

    private static List<String> names(android.app.Activity explorer) {
        List<String> out = new ArrayList<>();
        for (String row : rows(explorer.findViewById(R.id.recycleView))) {
            // Keeps each row's first text, up to the first "|": "report.txt|..." gives
            // "report.txt".
            out.add(row.substring(0, row.indexOf('|')));
        }
        return out;
    }

    /**
     * Finds the child by the index of the name in the row texts, so it relies on the same laid-out
     * order as names().
     */
    private static void tap(android.app.Activity explorer, String name, boolean longPress) {
        RecyclerView list = explorer.findViewById(R.id.recycleView);
        List<String> names = names(explorer);
        View row = list.getChildAt(names.indexOf(name));
        if (longPress) {
            row.performLongClick();
        } else {
            row.performClick();
        }
        idle(1);
    }

    @Test
    public void theExplorerBrowsesOpensAndDeletesDownloads() throws Exception {
        startServer(c -> { });
        MainAct main = loginToMain().get();
        // Modification times 1,000,000, 2,000,000 and 3,000,000 ms set the date order.
        make("notes.txt", "n", 1_000_000L);
        make("report.txt", "r", 2_000_000L);
        make("Docs/c.txt", "c", 3_000_000L);
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        idle(1);
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_file_view);
        android.content.Intent intent = started(com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct.class);
        assertNotNull(intent);
        android.app.Activity explorer = open(com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct.class, intent);
        // folders first, then the files
        assertEquals(java.util.Arrays.asList("Docs", "report.txt", "notes.txt"), names(explorer));

        tap(explorer, "Docs", false);
        // Inside a folder the first row is "..", which leads back to the top level.
        assertEquals(java.util.Arrays.asList("..", "c.txt"), names(explorer));
        tap(explorer, "..", false);
        assertEquals(3, names(explorer).size());

        tap(explorer, "report.txt", false);
        // Tapping a file offers it to other apps through a chooser.
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(explorer).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());

        // A long press opens a list dialog with a delete row, and the confirmation's positive
        // button removes the file from the disk and from the list.
        tap(explorer, "notes.txt", true);
        pick(explorer.getString(R.string.FileExplorer_Delete));
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals(java.util.Arrays.asList("Docs", "report.txt"), names(explorer));
        assertFalse(new java.io.File(com.pelvomex.officemessenger.projectlib.PathConfig.getDownloadRoot(), "notes.txt").exists());
    }

    /** The explorer as an attach button opens it (ticks, no opening). */
    private com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct attachExplorer() {
        // These two extras are the ones the attach button sets.
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct.class);
        intent.putExtra(com.pelvomex.officemessenger.constants.ExtraKey.IS_CHECK_MODE.name(), false);
        intent.putExtra(com.pelvomex.officemessenger.constants.ExtraKey.FOLDER_NAME.name(), "");
        return open(com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct.class, intent);
    }

    /** Name up and down, date newest and oldest first; the choice outlives the screen; ticked files go back to the caller. */
    @Test
    public void theExplorerSortsKeepsTheSortAndReturnsTheTickedFiles() throws Exception {
        startServer(c -> { });
        loginToMain();
        // Times: b 3,000,000, c 2,000,000, a 1,000,000 ms, so newest first is b, c, a.
        java.io.File b = make("b.txt", "b", 3_000_000L);
        java.io.File a = make("a.txt", "a", 1_000_000L);
        make("c.txt", "c", 2_000_000L);
        com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct explorer = attachExplorer();
        // attaching may go up to the device's storage; the first sort is by date, newest first
        assertEquals(java.util.Arrays.asList("..", "b.txt", "c.txt", "a.txt"), names(explorer));
        // A second press on the same sort button reverses it: name up (a, b, c), then down (c, b,
        // a); date newest first (b, c, a), then oldest first (a, c, b).
        explorer.findViewById(R.id.btnSortName).performClick();
        assertEquals(java.util.Arrays.asList("..", "a.txt", "b.txt", "c.txt"), names(explorer));
        explorer.findViewById(R.id.btnSortName).performClick();
        assertEquals(java.util.Arrays.asList("..", "c.txt", "b.txt", "a.txt"), names(explorer));
        explorer.findViewById(R.id.btnSortDate).performClick();
        assertEquals(java.util.Arrays.asList("..", "b.txt", "c.txt", "a.txt"), names(explorer));
        explorer.findViewById(R.id.btnSortDate).performClick();
        assertEquals(java.util.Arrays.asList("..", "a.txt", "c.txt", "b.txt"), names(explorer));
        explorer.finish();

        // read back from the stored preferences, as at the next start
        com.pelvomex.officemessenger.projectlib.SettingsStore.init(org.robolectric.RuntimeEnvironment.getApplication());
        com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct again = attachExplorer();
        assertEquals(java.util.Arrays.asList("..", "a.txt", "c.txt", "b.txt"), names(again));
        // Taps tick a, b and c, and the second tap on c unticks it, so only a and b remain.
        tap(again, "a.txt", false);
        tap(again, "b.txt", false);
        tap(again, "c.txt", false);
        tap(again, "c.txt", false);
        // The OK menu item has the id R.string.common_ok.
        org.robolectric.Shadows.shadowOf(again).clickMenuItem(R.string.common_ok);
        assertTrue(again.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(again).getResultCode());
        // The result lists the ticked paths in tick order.
        assertEquals(java.util.Arrays.asList(a.getPath(), b.getPath()), org.robolectric.Shadows.shadowOf(again).getResultIntent()
                .getStringArrayListExtra(com.pelvomex.officemessenger.constants.ExtraKey.ARR_STR_FILE_LIST.name()));
    }

    // ---------------------------------------------------------------------------------------------
    // 7. gallery

    /** An image the device's media store holds, with its file. */
    private static String image(String path, long taken) throws java.io.IOException {
        // Writes four bytes at a path under external storage and inserts a matching MediaStore row
        // for it.
        java.io.File f = new java.io.File(android.os.Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), new byte[] {1, 2, 3, 4});
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.Images.Media.DATA, f.getPath());
        // DATE_MODIFIED is in seconds and DATE_TAKEN in milliseconds, so taken 3000 stores 3 and
        // 3000. SIZE 4 matches the bytes written.
        values.put(android.provider.MediaStore.Images.ImageColumns.DATE_MODIFIED, taken / 1000);
        values.put(android.provider.MediaStore.Images.ImageColumns.DATE_TAKEN, taken);
        values.put(android.provider.MediaStore.Images.ImageColumns.SIZE, 4);
        values.put(android.provider.MediaStore.Images.ImageColumns.DISPLAY_NAME, f.getName());
        values.put(android.provider.MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return f.getPath();
    }

    /** A tap on a grid cell, as the grid reads one (down, a move in place, up). */
    private static void tapCell(android.widget.GridView grid, int position, int... actions) {
        // The child index is the position minus the first visible one; the touch point is the
        // cell's centre.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        for (int action : actions) {
            // Every action is sent at the same point with time 0, so ACTION_MOVE is a move of zero
            // distance.
            grid.onTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    @Test
    public void theGalleryPicksImagesByFolderAndInTheDetailView() throws Exception {
        startServer(c -> { });
        loginToMain();
        // Registers MediaStoreProvider under the MediaStore authority "media", so the inserts
        // below and the gallery's queries go to it.
        org.robolectric.Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Two images in DCIM/Camera and one in Pictures/Shots, taken at 3000, 2000 and 1000 ms.
        String a = image("DCIM/Camera/a.jpg", 3000);
        String b = image("DCIM/Camera/b.jpg", 2000);
        String c = image("Pictures/Shots/c.jpg", 1000);

        com.pelvomex.officemessenger.ui.main.gallery.GalleryAct gallery = open(com.pelvomex.officemessenger.ui.main.gallery.GalleryAct.class,
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.pelvomex.officemessenger.ui.main.gallery.GalleryAct.class));
        android.widget.GridView grid = gallery.findViewById(R.id.grid_gallery);
        // The adapter is set asynchronously, so the test waits for it before the layout and the
        // count.
        waitFor(() -> grid.getAdapter() != null);
        layOut(grid);
        assertEquals(3, grid.getAdapter().getCount());
        int down = android.view.MotionEvent.ACTION_DOWN, move = android.view.MotionEvent.ACTION_MOVE, up = android.view.MotionEvent.ACTION_UP;
        tapCell(grid, 0, down, move, up);
        tapCell(grid, 1, down, move, up);
        // The OK button shows the number picked, a space and the OK text: two cells picked give "2
        // " followed by that text.
        assertEquals("2 " + gallery.getString(R.string.common_ok), ((TextView) gallery.findViewById(R.id.okButton)).getText().toString());
        // a tap with no move picks too, and a second one puts the image back
        tapCell(grid, 2, down, up);
        assertEquals("3 " + gallery.getString(R.string.common_ok), ((TextView) gallery.findViewById(R.id.okButton)).getText().toString());
        tapCell(grid, 2, down, up);
        assertEquals("2 " + gallery.getString(R.string.common_ok), ((TextView) gallery.findViewById(R.id.okButton)).getText().toString());

        // the folder list: Shots shows its one image
        gallery.findViewById(R.id.folderButton).performClick();
        idle(1);
        android.widget.ListView folders = com.pelvomex.officemessenger.ui.main.gallery.GalleryFragment.getInstance().getListView();
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if ("Shots".equals(((com.pelvomex.officemessenger.ui.main.gallery.GalleryFolderItem) folders.getAdapter().getItem(i)).getTitle())) {
                folders.performItemClick(null, i, i);
            }
        }
        idle(1);
        layOut(grid);
        // Shots holds only c.jpg, so the grid shrinks to one cell.
        assertEquals(1, grid.getAdapter().getCount());

        // its detail view picks it
        grid.getChildAt(0).findViewById(R.id.btn_layout_gallery_item).performClick();
        idle(1);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.fragment_detail).getVisibility());
        assertEquals("c.jpg", text(gallery.findViewById(R.id.fragment_detail), R.id.tv_detail_gallery_title));
        // The check in the detail view picks c.jpg as the third image.
        gallery.findViewById(R.id.iv_detail_gallery_check).performClick();

        gallery.findViewById(R.id.okButton).performClick();
        assertTrue(gallery.isFinishing());
        // The result carries GalleryItem parcelables whose paths come back in picking order: a, b,
        // then c.
        ArrayList<com.pelvomex.officemessenger.ui.main.gallery.GalleryItem> picked = org.robolectric.Shadows.shadowOf(gallery).getResultIntent()
                .getParcelableArrayListExtra(com.pelvomex.officemessenger.constants.ExtraKey.ARR_STR_FILE_LIST.name());
        List<String> paths = new ArrayList<>();
        for (com.pelvomex.officemessenger.ui.main.gallery.GalleryItem item : picked) {
            paths.add(item.getPath());
        }
        assertEquals(java.util.Arrays.asList(a, b, c), paths);
    }

    // ---------------------------------------------------------------------------------------------
    // 5. file lists

    @Test
    public void aRoomsFileListOpensTheDownloadDialog() throws Exception {
        // a chat follows the file's (the room list's preview of a room's last chat carries no file)
        fileBoxWith(c -> {
            try {
                // Alice's reply is appended after the file chat, since the callback runs after the
                // files are seeded.
                c.getJSONArray("Rooms").getJSONObject(0).getJSONArray("Chats").put(new JSONObject().put("MemberKey", 100).put("Contents", "Thanks"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }, file("plan.pdf", "the plan"));
        android.content.Intent room = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.pelvomex.officemessenger.ui.main.chat.ChatAct.class);
        // The chat screen is opened directly with its room key and type as extras.
        room.putExtra(com.pelvomex.officemessenger.constants.ExtraKey.ROOM_KEY.name(), 3000L);
        room.putExtra(com.pelvomex.officemessenger.constants.ExtraKey.ROOM_TYPE.name(), "NORMAL");
        android.app.Activity chat = open(com.pelvomex.officemessenger.ui.main.chat.ChatAct.class, room);
        // The first code-3202 request shows the room has started loading, and two more seconds let
        // it settle before the file box button is tapped.
        waitFor(() -> MessengerServer.requests(3202) > 0);
        idle(2);
        chat.findViewById(R.id.ib_file_box).performClick();
        android.content.Intent intent = started(com.pelvomex.officemessenger.ui.main.filelist.FileListAct.class);
        assertNotNull(intent);
        com.pelvomex.officemessenger.ui.main.filelist.FileListAct list = open(com.pelvomex.officemessenger.ui.main.filelist.FileListAct.class, intent);
        idle(1);
        RecyclerView rows = list.findViewById(R.id.recycleView);
        // The room's file list shows only plan.pdf. Tapping it opens the same download dialog as
        // the file box does.
        assertEquals(1, rows(rows).size());
        assertTrue(rows(rows).get(0), rows(rows).get(0).contains("plan.pdf"));
        rows.getChildAt(0).performClick();
        idle(1);
        View dialog = list.getSupportFragmentManager().findFragmentByTag("FileDownLoading").requireView();
        assertTrue(text(dialog, R.id.tvMessage), text(dialog, R.id.tvMessage).contains("plan.pdf"));
    }

    /** Opens the file list the detail's file row starts, taps the file, downloads it and closes the dialog: the list is back. */
    private void downloadFromFileList(android.app.Activity detail, String name, String contents) throws Exception {
        // The file row shows only after the detail screen has loaded, so the test waits for it to
        // become visible before tapping.
        waitFor(() -> detail.findViewById(R.id.llFileInfo).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.llFileInfo).performClick();
        com.pelvomex.officemessenger.ui.main.filelist.FileListAct list = open(com.pelvomex.officemessenger.ui.main.filelist.FileListAct.class,
                started(com.pelvomex.officemessenger.ui.main.filelist.FileListAct.class));
        idle(1);
        RecyclerView rows = list.findViewById(R.id.recycleView);
        assertTrue(rows(rows).toString(), showsOnly(rows, name));
        rows.getChildAt(0).performClick();
        idle(1);
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) list.getSupportFragmentManager().findFragmentByTag("FileDownLoading");
        assertTrue(text(dialog.requireView(), R.id.tvMessage), text(dialog.requireView(), R.id.tvMessage).contains(name));
        dialog.requireView().findViewById(R.id.btnConfirm).performClick();
        // The wait needs both 100% and a local file whose length matches. length() is 0 while the
        // file is missing, and for these ASCII contents the byte count equals the char count.
        waitFor(() -> "100%".equals(text(dialog.requireView(), R.id.tvPercent)) && new java.io.File(
                com.pelvomex.officemessenger.projectlib.PathConfig.getDownloadRoot(), name).length() == contents.length());
        assertEquals(contents, local(name));
        // The secondary button closes the dialog, leaving the list with its one row.
        dialog.requireView().findViewById(R.id.btnSecondary).performClick();
        idle(1);
        assertFalse(dialog.isAdded());
        assertTrue(showsOnly(rows, name));
    }

    /** A message's files and a note's, each from its detail screen's file row. */
    @Test
    public void aMessagesAndANotesFileListsDownloadTheirFiles() throws Exception {
        startServer(c -> {
            try {
                // Bob's message to alice carries minutes.txt. Alice's note carries list.txt, whose
                // body is given under Text, not Contents.
                c.getJSONArray("Messages").put(new JSONObject().put("MemberKey", 101).put("ReceiveMembers", new JSONArray().put(100))
                        .put("Contents", "See the minutes").put("Files", new JSONArray().put(file("minutes.txt", "what was said"))));
                c.put("Notes", new JSONArray().put(new JSONObject().put("MemberKey", 100).put("Title", "Shopping").put("Contents", "list")
                        .put("Files", new JSONArray().put(new JSONObject().put("FileName", "list.txt").put("Text", "eggs")))));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loginToMain();
        waitFor(() -> MessengerServer.requests(1006) == 1);
        ((com.google.android.material.tabs.TabLayout) main.get().findViewById(R.id.tabLayout)).getTabAt(2).select();
        RecyclerView messages = main.get().findViewById(R.id.lvMessageList);
        waitFor(() -> rows(messages).toString().contains("See the minutes"));
        tap(messages, "See the minutes");
        downloadFromFileList(open(com.pelvomex.officemessenger.ui.main.message.detail.MessageViewAct.class,
                started(com.pelvomex.officemessenger.ui.main.message.detail.MessageViewAct.class)), "minutes.txt", "what was said");

        // The Etc tab, then its My Note entry in the pager, starts the note list screen.
        tap(main.get().findViewById(R.id.tabLayout), main.get().getString(R.string.Etc_Title));
        tap(main.get().findViewById(R.id.viewPager), main.get().getString(R.string.Etc_Menu_MyNote));
        RecyclerView notes = open(com.pelvomex.officemessenger.ui.main.mynote.MyNoteAct.class,
                started(com.pelvomex.officemessenger.ui.main.mynote.MyNoteAct.class)).findViewById(R.id.lvNoteList);
        waitFor(() -> texts(notes).contains("Shopping"));
        tap(notes, "Shopping");
        downloadFromFileList(open(com.pelvomex.officemessenger.ui.main.mynote.MyNoteViewAct.class,
                started(com.pelvomex.officemessenger.ui.main.mynote.MyNoteViewAct.class)), "list.txt", "eggs");
    }

    /** A message carrying a folder: its detail asks for the folder's files (7001), which the client keeps under the folder. */
    @Test
    public void aMessagesFolderIsListedFromTheServer() throws Exception {
        startServer(c -> {
            try {
                // The message carries the folder Docs, which holds a.txt and sub, and sub holds
                // b.txt.
                c.getJSONArray("Messages").put(new JSONObject().put("MemberKey", 101).put("ReceiveMembers", new JSONArray().put(100))
                        .put("Contents", "The docs").put("Files", new JSONArray().put(new JSONObject().put("FileName", "Docs").put("Files",
                                new JSONArray().put(file("a.txt", "first")).put(new JSONObject().put("FileName", "sub")
                                        .put("Files", new JSONArray().put(file("b.txt", "second"))))))));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loginToMain();
        waitFor(() -> MessengerServer.requests(1006) == 1);
        ((com.google.android.material.tabs.TabLayout) main.get().findViewById(R.id.tabLayout)).getTabAt(2).select();
        RecyclerView messages = main.get().findViewById(R.id.lvMessageList);
        waitFor(() -> rows(messages).toString().contains("The docs"));
        // The row's contents area opens the detail; the detail intent's MESSAGE_KEY identifies the
        // message, with 0 if it is missing.
        row(messages, "The docs").findViewById(R.id.llContents).performClick();
        android.content.Intent detail = started(com.pelvomex.officemessenger.ui.main.message.detail.MessageViewAct.class);
        long messageKey = detail.getLongExtra(com.pelvomex.officemessenger.constants.ExtraKey.MESSAGE_KEY.name(), 0);
        open(com.pelvomex.officemessenger.ui.main.message.detail.MessageViewAct.class, detail);
        // The message lists one entry, the folder, whose key is the base for the numbers below.
        waitFor(() -> com.pelvomex.officemessenger.projectlib.ChatHelper.getFileList(messageKey).size() == 1);
        long folder = com.pelvomex.officemessenger.projectlib.ChatHelper.getFileList(messageKey).get(0).getFileKey();
        // the stand-in numbers a folder's files after it, in order: a.txt, sub, b.txt
        waitFor(() -> com.pelvomex.officemessenger.projectlib.ChatHelper.getFileDataByKey(folder + 3) != null);
        // One code-7001 request brings the folder's whole tree.
        assertEquals(1, MessengerServer.requests(7001));
        String[] names = {"a.txt", "sub", "b.txt"};
        long[] parents = {folder, folder, folder + 2};
        for (int i = 0; i < names.length; i++) {
            com.pelvomex.officemessenger.projectlib.member.FileData child = com.pelvomex.officemessenger.projectlib.ChatHelper.getFileDataByKey(folder + 1 + i);
            assertEquals(names[i], child.getFileName());
            assertEquals(parents[i], child.getPFileKey());
        }
    }

    /** The row of a list that shows a text. */
    private static View row(RecyclerView list, String text) {
        // Returns the first laid-out row whose text contains the string, or fails the test with
        // the rows seen.
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + rows);
    }

    /** A reserved message's file comes by the file server's reserved transfer. */
    @Test
    public void aReservedMessagesFileDownloads() throws Exception {
        startServer(c -> {
            try {
                // the sent list gives the reserved count only with a sent message in it
                c.getJSONArray("Messages").put(new JSONObject().put("MemberKey", 100).put("ReceiveMembers", new JSONArray().put(101))
                        .put("Contents", "Sent before"));
                // A reserved message to bob, due one day later (now in seconds plus 86400),
                // carrying plan.txt.
                c.getJSONArray("Messages").put(new JSONObject().put("MemberKey", 100).put("ReceiveMembers", new JSONArray().put(101))
                        .put("Contents", "Tomorrow's plan").put("Reserved", true).put("SendDate", System.currentTimeMillis() / 1000 + 86400)
                        .put("Files", new JSONArray().put(file("plan.txt", "the plan"))));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loginToMain();
        waitFor(() -> MessengerServer.requests(1006) == 1);
        ((com.google.android.material.tabs.TabLayout) main.get().findViewById(R.id.tabLayout)).getTabAt(2).select();
        RecyclerView messages = main.get().findViewById(R.id.lvMessageList);
        // The sent list shows the reserved messages folded under one row whose title is formatted
        // with their count, 1 here.
        main.get().findViewById(R.id.btn_message_send).performClick();
        String fold = String.format(main.get().getString(R.string.Message_Reserve_List_Title), 1);
        waitFor(() -> rows(messages).toString().contains(fold));
        // Clicking the folded row lists the reserved message, and clicking its contents opens its
        // detail.
        row(messages, fold).performClick();
        waitFor(() -> rows(messages).toString().contains("Tomorrow's plan"));
        row(messages, "Tomorrow's plan").findViewById(R.id.llContents).performClick();
        downloadFromFileList(open(com.pelvomex.officemessenger.ui.main.message.detail.MessageViewAct.class,
                started(com.pelvomex.officemessenger.ui.main.message.detail.MessageViewAct.class)), "plan.txt", "the plan");
        // The reserved file's download goes out as one code-4204 request.
        assertEquals(1, MessengerServer.requests(4204));
    }

    /** The files being attached: a tap takes one off, OK hands the rest back. */
    @Test
    public void theAttachedFilesListReturnsWhatIsLeft() throws Exception {
        startServer(c -> { });
        loginToMain();
        // Two small files under the download root serve as attachments.
        String one = make("one.txt", "1", 1_000L).getPath();
        String two = make("two.txt", "22", 2_000L).getPath();
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.pelvomex.officemessenger.ui.main.filelist.FileListAct.class);
        // In MESSAGE_SEND mode the list shows the paths passed in instead of loading from the
        // server.
        intent.putExtra(com.pelvomex.officemessenger.constants.ExtraKey.FILE_LIST_TYPE.name(), "MESSAGE_SEND");
        intent.putStringArrayListExtra(com.pelvomex.officemessenger.constants.ExtraKey.ARR_STR_FILE_LIST.name(),
                new ArrayList<>(java.util.Arrays.asList(one, two)));
        com.pelvomex.officemessenger.ui.main.filelist.FileListAct list = open(com.pelvomex.officemessenger.ui.main.filelist.FileListAct.class, intent);
        idle(1);
        RecyclerView rows = list.findViewById(R.id.recycleView);
        assertEquals(2, rows(rows).size());
        // A tap on the first row removes one.txt, leaving only two.txt.
        rows.getChildAt(0).performClick();
        idle(1);
        assertEquals(1, rows(rows).size());
        assertTrue(rows(rows).get(0).contains("two.txt"));
        org.robolectric.Shadows.shadowOf(list).clickMenuItem(R.string.common_ok);
        assertTrue(list.isFinishing());
        // OK finishes the screen with the remaining path as its result.
        assertEquals(java.util.Collections.singletonList(two), org.robolectric.Shadows.shadowOf(list).getResultIntent()
                .getStringArrayListExtra(com.pelvomex.officemessenger.constants.ExtraKey.ARR_STR_FILE_LIST.name()));
    }
}
