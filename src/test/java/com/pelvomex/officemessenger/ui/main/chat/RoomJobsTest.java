package com.pelvomex.officemessenger.ui.main.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ServerTestBase;
import com.pelvomex.officemessenger.constants.FilterItem;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.chat.ChatMessage;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.sync.MessageDispatcher;
import com.pelvomex.officemessenger.ui.main.MainAct;
import com.pelvomex.officemessenger.ui.memberprofile.MemberProfileDialog;
import com.pelvomex.officemessenger.ui.selectMember.SelectMemberAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The room jobs from LoginAct against the stand-in: create, members, notifications, leave, settings, secret rooms, meetings. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest extends ServerTestBase {

    // ---------------------------------------------------------------------------------------------
    // 1. a group room

    @Test
    public void aGroupRoomFromPickedMembersReachesEveryMember() throws Exception {
        startServer(c -> { });
        main("alice");
        // carol's profile card: chat, a normal room (none yet)
        MemberProfileDialog.showDialog(main.getSupportFragmentManager(), 102L, -1L);
        idle(1);
        ((MemberProfileDialog) fragment(MemberProfileDialog.class)).getDialog().findViewById(R.id.llChat).performClick();
        choose(main.getString(R.string.Chat_ChatNormal));
        ChatAct chat = open(ChatAct.class, started(ChatAct.class));
        // the drawer's add button: bob picked too
        pick(chat, "101");
        assertEquals(chat.getString(R.string.chat_menu_member_count, 3), text(chat, R.id.memberCountText));

        send(chat, "Hello both");
        waitFor(() -> chat.findViewById(R.id.ib_file_box).isEnabled());
        ChatMessage room = ChatHelper.getRoomList(20, "").get(0);
        assertTrue(room.isVisible());
        assertEquals(Arrays.asList(100L, 101L, 102L), ChatHelper.getGroupMemberKeys(room.getKey()));

        for (String other : new String[] {"bob", "carol"}) {
            main(other);
            assertEquals("Hello both", chatTexts(roomList()).get(0));
        }
    }

    // ---------------------------------------------------------------------------------------------

    private MainAct main;

    /** Logs a member in from LoginAct (the screens of the one before closed, its session gone). */
    private void main(String id) throws Exception {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        opened.clear();
        MessageDispatcher.getInstance().release();
        idle(3);
        reset();
        int synced = MessengerServer.requests(1006);
        main = loginToMain(id, id + "-pw").get();
        waitFor(() -> MessengerServer.requests(1006) > synced);
    }

    private Fragment fragment(Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the item of the chooser dialog in front. */
    private static void choose(String item) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (item.equals(((FilterItem) dialog.getListView().getAdapter().getItem(i)).getTitle())) {
                dialog.getListView().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    /** The drawer's add button; the members checked in SelectMemberAct come back with its OK. */
    private void pick(ChatAct chat, String... memberKeys) {
        chat.findViewById(R.id.addMemberButton).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivityForResult().intent;
        SelectMemberAct select = open(SelectMemberAct.class, intent);
        select.onMemberSelectionChanged(new ArrayList<>(Arrays.asList(memberKeys)));
        select.getSupportActionBar().getCustomView().findViewById(R.id.okButton).performClick();
        if (select.isFinishing()) {
            shadowOf(chat).receiveResult(intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        }
        idle(1);
    }

    private static void send(ChatAct chat, String text) {
        ((EditText) chat.findViewById(R.id.etInputText)).setText(text);
        chat.findViewById(R.id.tvSend).performClick();
    }

    /** The Chat tab's room list, laid out. */
    private RecyclerView roomList() {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle(1);
        RecyclerView list = fragment(RoomListFragment.class).getView().findViewById(R.id.recyclerView);
        list.setItemAnimator(null);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static List<String> chatTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvChat)).getText().toString());
        }
        return out;
    }
}
