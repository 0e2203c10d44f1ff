package com.pelvomex.officemessenger.ui.main.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ServerTestBase;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.ui.main.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The More tab from LoginAct, against the stand-in server: profile header, quick and custom buttons, links. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabJobsTest extends ServerTestBase {

    @Test
    public void theMoreTabShowsTheProfileButtonsAndLinksAndOpensThem() throws Exception {
        startServer(c -> { });
        ActivityController<MainAct> main = loginToMain();
        waitFor(() -> MessengerServer.requests(1006) == 1);
        RecyclerView list = moreTab(main);

        assertEquals("Alice Kim", text(list, 0, R.id.nameText));
        assertEquals(main.get().getString(R.string.user_state_online), text(list, 1, R.id.statusText));
        assertEquals(main.get().getString(R.string.Etc_Menu_MyNote), text(list, 2, R.id.titleText));
        assertEquals(main.get().getString(R.string.Etc_Menu_Notice), text(list, 3, R.id.titleText));
        assertEquals("Timesheet", text(list, 4, R.id.titleText));
        waitFor(() -> MessengerServer.served("/app/custombutton/1/4100/mobile.png") > 0);
        assertEquals(1, MessengerServer.served("/app/custombutton/1/4100/mobile.png"));
        assertEquals("Intranet", text(list, 6, R.id.tvTitle));
        assertEquals("Company intranet", text(list, 6, R.id.tvLink));

        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.itemLayout).performClick();
        assertEquals("http://" + "127.0.0.1:" + ports.http + "/timesheet?id=alice", browsed());
        list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.llItem).performClick();
        String password = ProjectUtil.urlEncode(new CryptoHelper().encryptStringWithDefaultKey("alice-pw"));
        assertEquals("http://127.0.0.1:" + ports.http + "/intranet?company=pelvomex&id=alice&device=Android&version="
                + app.common.AndroidUtils.getAppVersionName(main.get()) + "&pw=" + password, browsed());
    }

    // ---------------------------------------------------------------------------------------------

    /** The More tab's list, laid out. */
    static RecyclerView moreTab(ActivityController<MainAct> main) {
        EtcFragment etc = null;
        for (androidx.fragment.app.Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof EtcFragment) {
                etc = (EtcFragment) f;
            }
        }
        assertNotNull(etc);
        RecyclerView list = etc.getView().findViewById(R.id.recycler_view);
        idle(1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((android.widget.TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The address of the next browser the program opened. */
    static String browsed() throws InterruptedException {
        String[] url = new String[1];
        waitFor(() -> {
            for (Intent next; url[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    url[0] = next.getDataString();
                }
            }
            return url[0] != null;
        });
        return url[0];
    }
}
