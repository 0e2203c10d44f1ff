package com.pelvomex.officemessenger.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ServerTestBase;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.ui.login.LoginAct;
import com.pelvomex.officemessenger.ui.main.MainAct;
import com.pelvomex.officemessenger.ui.main.chat.ChatAct;
import com.pelvomex.officemessenger.ui.main.message.MessageSendAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Sharing from another app: its intent to LoginAct, the saved session, ShareAct, to members or to a room. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest extends ServerTestBase {

    /** Another app shares: its intent reaches LoginAct; the saved session goes on to MainAct. */
    private Intent share(Intent send) throws Exception {
        leave(loginToMain());
        open(LoginAct.class, send.setClass(RuntimeEnvironment.getApplication(), LoginAct.class));
        return started(MainAct.class);
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static <V extends View> V find(View view, Class<V> type) {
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
        startServer(c -> { });
        Intent main = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Read the minutes"));
        open(MainAct.class, main);
        ShareAct act = open(ShareAct.class, started(ShareAct.class));
        idle(1);

        // tab 0: bob from the organization tree
        ExpandableListView tree = find(act.getWindow().getDecorView(), ExpandableListView.class);
        for (int i = 0; i < tree.getCount(); i++) {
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
        assertEquals("Read the minutes", compose.getStringExtra(ExtraKey.SHARE_TEXT.name()));
        assertEquals(List.of("101"), compose.getStringArrayListExtra(ExtraKey.ARR_STR_SELECT_MEMBER.name()));
        MessageSendAct send = open(MessageSendAct.class, compose);
        List<String> shown = new ArrayList<>();
        texts(send.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains("Bob Lee"));
    }

    @Test
    public void aSharedFileIsUploadedIntoAPickedRoom() throws Exception {
        startServer(c -> { });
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
        for (int i = 0; i < rooms.getChildCount(); i++) {
            List<String> t = new ArrayList<>();
            texts(rooms.getChildAt(i), t);
            if (t.contains("Development")) rooms.getChildAt(i).performClick();
        }
        act.findViewById(R.id.btnConfirm).performClick();

        Intent room = started(ChatAct.class);
        assertEquals(3000, room.getLongExtra(ExtraKey.ROOM_KEY.name(), 0));
        waitFor(() -> !MessengerServer.uploads(100).isEmpty());
        assertEquals(List.of("minutes.txt:the minutes"), MessengerServer.uploads(100));
    }

    @Test
    public void aFileOfTheAppsOwnIsNotShared() throws Exception {
        startServer(c -> { });
        File own = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "files/session.db");
        own.getParentFile().mkdirs();
        Files.write(own.toPath(), "private".getBytes(StandardCharsets.UTF_8));
        Intent main = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(Uri.fromFile(own)))));
        assertNotNull(main);
        assertFalse(main.hasExtra(ExtraKey.SHARE_FILE.name()));
    }
}
