/*
 * Drives share intents from other apps through LoginAct and MainAct into ShareAct, and from there
 * into MessageSendAct or ChatAct. It then checks what the MessengerServer receives; the last test
 * covers members' profile photos fetched from the file server. The inherited helpers open,
 * started, leave, loginToMain, idle, waitFor and startServer are used here as a chain: an activity
 * is opened, the intent it started is taken, and that intent opens the next activity. texts and
 * find walk a view tree, so rows are picked by their visible labels rather than by position.
 */
package com.pelvomex.officemessenger.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ServerTestBase;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.ui.main.organization.tree.OrgFragment;
import com.pelvomex.officemessenger.ui.memberprofile.MemberProfileDialog;
import com.pelvomex.officemessenger.ui.memberprofile.ProfileImageSheet;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.ui.login.LoginAct;
import com.pelvomex.officemessenger.ui.main.MainAct;
import com.pelvomex.officemessenger.ui.main.chat.ChatAct;
import com.pelvomex.officemessenger.ui.main.message.MessageSendAct;
import com.pelvomex.officemessenger.ui.share.RoomListFragment;
import com.pelvomex.officemessenger.ui.share.ShareAct;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Sharing from another app (its intent to LoginAct, the saved session, ShareAct, to members or to a room); members' photos. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndPhotoJobsTest extends ServerTestBase {

    /** Another app shares: its intent reaches LoginAct; the saved session goes on to MainAct. */
    private Intent share(Intent send) throws Exception {
        // A first login reaches MainAct and is left there, so the share intent then starts fresh
        // at LoginAct. With the saved session, LoginAct goes on to MainAct, and that started
        // intent is returned.
        leave(loginToMain());
        // setClass redirects the share intent to LoginAct while keeping its action, type and
        // extras.
        open(LoginAct.class, send.setClass(RuntimeEnvironment.getApplication(), LoginAct.class));
        return started(MainAct.class);
    }

    private static void texts(View view, List<String> out) {
        // Collects every TextView's text depth-first, hidden ones included, so a row matches when
        // any of its labels has the wanted text.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static <V extends View> V find(View view, Class<V> type) {
        // Only shown views count, so a widget on a hidden page is skipped. The first match in
        // depth-first order wins, and null comes back when none is shown.
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void sharedTextGoesToPickedMembersInANewMessage() throws Exception {
        // An empty callback makes no change to the server's data.
        startServer(c -> { });
        Intent main = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Read the minutes"));
        open(MainAct.class, main);
        // ShareAct is opened from the intent MainAct started, so the share's extras arrive as
        // MainAct passed them on.
        ShareAct act = open(ShareAct.class, started(ShareAct.class));
        idle(1);

        // tab 0: bob from the organization tree
        ExpandableListView tree = find(act.getWindow().getDecorView(), ExpandableListView.class);
        // A row whose labels include the wanted member's name is clicked, and each group row is
        // expanded. Expanding inside the loop raises getCount(), so the loop also reaches the
        // member rows that appear.
        for (int i = 0; i < tree.getCount(); i++) {
            // getView with a null convert view builds a fresh row just to read its labels.
            View row = tree.getAdapter().getView(i, null, tree);
            List<String> t = new ArrayList<>();
            texts(row, t);
            if (t.contains("Bob Lee")) tree.performItemClick(row, i, tree.getItemIdAtPosition(i));
            else if (ExpandableListView.getPackedPositionType(tree.getExpandableListPosition(i)) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                tree.expandGroup(ExpandableListView.getPackedPositionGroup(tree.getExpandableListPosition(i)));
            }
        }
        act.findViewById(R.id.btnConfirm).performClick();

        Intent compose = started(MessageSendAct.class);
        // MessageSendAct must receive the shared text and the picked member's key, 101, as a
        // string.
        assertEquals("Read the minutes", compose.getStringExtra(ExtraKey.SHARE_TEXT.name()));
        assertEquals(List.of("101"), compose.getStringArrayListExtra(ExtraKey.ARR_STR_SELECT_MEMBER.name()));
        MessageSendAct send = open(MessageSendAct.class, compose);
        List<String> shown = new ArrayList<>();
        texts(send.getWindow().getDecorView(), shown);
        // The compose window must show the picked member's name somewhere.
        assertTrue(shown.toString(), shown.toString().contains("Bob Lee"));
    }

    @Test
    public void aSharedFileIsUploadedIntoAPickedRoom() throws Exception {
        startServer(c -> { });
        // The file lies under external storage, outside the app's data directory; the test below
        // shares a file from inside that directory.
        File file = new File(Environment.getExternalStorageDirectory(), "minutes.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "the minutes".getBytes(StandardCharsets.UTF_8));
        Intent main = share(new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        open(MainAct.class, main);
        ShareAct act = open(ShareAct.class, started(ShareAct.class));
        idle(1);

        // tab 1: the room "Development"
        ((ViewPager) act.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle(1);
        RecyclerView rooms = null;
        for (androidx.fragment.app.Fragment page : act.getSupportFragmentManager().getFragments()) {
            if (page instanceof RoomListFragment) rooms = find(page.getView(), RecyclerView.class);
        }
        // Only the RecyclerView's bound children are searched, so the room must be among the rows
        // currently laid out.
        for (int i = 0; i < rooms.getChildCount(); i++) {
            List<String> t = new ArrayList<>();
            texts(rooms.getChildAt(i), t);
            if (t.contains("Development")) rooms.getChildAt(i).performClick();
        }
        act.findViewById(R.id.btnConfirm).performClick();

        // Confirming a room opens ChatAct for room 3000 instead of the message composer.
        Intent room = started(ChatAct.class);
        assertEquals(3000, room.getLongExtra(ExtraKey.ROOM_KEY.name(), 0));
        ChatAct chat = open(ChatAct.class, room);
        // the room's screen uploads the file and, the upload done, sends its chat: the room's members get it
        waitFor(() -> MessengerServer.lastChat(3000) != null && MessengerServer.lastChat(3000).optInt("LogType") == 20);
        // The server records each upload as name:content under member 100.
        assertEquals(List.of("minutes.txt:the minutes"), MessengerServer.uploads(100));
        assertEquals("minutes.txt", MessengerServer.lastChat(3000).getString("Contents"));
        // its row: the sent chat with its time and size, in place of the upload's pending row
        waitFor(() -> rows(chat).get(rows(chat).size() - 1).matches(".+\\|minutes\\.txt\\|11\\.00B"));
        assertTrue(rows(chat).toString(), rows(chat).get(rows(chat).size() - 1).matches(".+\\|minutes\\.txt\\|11\\.00B"));
        // Exactly one row names the file, so the pending upload row was replaced, not left beside
        // the sent chat.
        assertEquals(1, rows(chat).stream().filter(row -> row.contains("minutes.txt")).count());
    }

    @Test
    public void aFileOfTheAppsOwnIsNotShared() throws Exception {
        startServer(c -> { });
        // A file inside the app's own data directory, which is then shared by its file URI.
        File own = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "files/session.db");
        own.getParentFile().mkdirs();
        Files.write(own.toPath(), "private".getBytes(StandardCharsets.UTF_8));
        Intent main = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(Uri.fromFile(own)))));
        assertNotNull(main);
        // The share still reaches MainAct, but with no SHARE_FILE extra, so the app's own file is
        // dropped.
        assertFalse(main.hasExtra(ExtraKey.SHARE_FILE.name()));
    }

    // ---------------------------------------------------------------------------------------------
    // 6. members' photos

    @Test
    public void aMembersPhotoComesFromTheFileServerAsThumbnailAndInFull() throws Exception {
        // A 400x300 PNG; its thumbnail must come back at 120x90, keeping the 4:3 ratio.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        byte[] photo = png.toByteArray();
        // The callback edits the server's data before it loads: the second entry of Members gets
        // the PNG as a Base64 ProfileImage.
        startServer(c -> {
            try {
                c.getJSONArray("Members").getJSONObject(1).put("ProfileImage", java.util.Base64.getEncoder().encodeToString(photo));
            } catch (org.json.JSONException e) {
                // The lambda cannot throw the checked JSONException, so it is wrapped in an
                // unchecked one.
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainAct> main = loginToMain();

        // the login's sync fetches bob's thumbnail, which the tree's and the card's avatars show
        File thumb = new File(PathConfig.getMemberProfileThumbDir(), "101.jpg");
        // Waits until the login's sync has written the thumbnail, which is named after member key
        // 101.
        waitFor(() -> thumb.length() > 0);
        java.awt.image.BufferedImage small = javax.imageio.ImageIO.read(thumb);
        assertEquals(120, small.getWidth());
        assertEquals(90, small.getHeight());
        ExpandableListView tree = null;
        for (androidx.fragment.app.Fragment page : main.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof OrgFragment) tree = page.getView().findViewById(R.id.TreeView);
        }
        // Clicks group 1 at its flat position to expand it, then clicks that group's child 1 to
        // open its card; a null view and id 0 are passed for both clicks.
        tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
        idle(1);
        tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
        idle(1);
        MemberProfileDialog card = null;
        for (androidx.fragment.app.Fragment shown : main.get().getSupportFragmentManager().getFragments()) {
            if (shown instanceof MemberProfileDialog) card = (MemberProfileDialog) shown;
        }
        ImageView avatar = card.getView().findViewById(R.id.ivProfile);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);

        // at a first tap the file server can't be reached; closed and tapped again, the photo comes
        int filePort = SessionState.getFileServerPort();
        // Binding port 0 yields a free port, and closing the socket at once leaves nothing
        // listening there, so the next fetch cannot connect.
        try (java.net.ServerSocket unused = new java.net.ServerSocket(0)) {
            SessionState.setFileServerPort(unused.getLocalPort());
        }
        // This tap meets the closed port; the sheet it opens is dismissed before the real port is
        // restored.
        avatar.performClick();
        idle(2);
        for (androidx.fragment.app.Fragment sheet : main.get().getSupportFragmentManager().getFragments()) {
            if (sheet instanceof ProfileImageSheet) ((ProfileImageSheet) sheet).dismiss();
        }
        idle(1);
        SessionState.setFileServerPort(filePort);

        // tapping it opens the photo in full
        avatar.performClick();
        // The full photo is stored under the same 101.jpg name but in the profile directory, and
        // it must match the PNG byte for byte.
        File full = new File(PathConfig.getMemberProfileDir(), "101.jpg");
        waitFor(() -> full.length() == photo.length);
        assertArrayEquals(photo, Files.readAllBytes(full.toPath()));
        ImageView shown = null;
        for (androidx.fragment.app.Fragment sheet : main.get().getSupportFragmentManager().getFragments()) {
            if (sheet instanceof ProfileImageSheet) shown = sheet.getView().findViewById(R.id.photoView);
        }
        // Copied into an effectively final local so the lambda below can read it.
        ImageView photoView = shown;
        waitFor(() -> photoView.getDrawable() instanceof BitmapDrawable);
        assertTrue(photoView.getDrawable() instanceof BitmapDrawable);
    }
}
