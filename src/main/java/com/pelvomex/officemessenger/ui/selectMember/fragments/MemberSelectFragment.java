/*
 * Hosts the organization drawer for picking members and bridges it to a MemberSelectionListener.
 * Selection changes from outside are pushed into every drawer view on viewStack through the
 * dispatch methods, while checks and unchecks made inside a drawer view are forwarded to
 * selectCallback. To receive those, each drawer view inserted into viewStack while the fragment's
 * view exists gets this fragment as its listeners, through a list callback added in onCreateView
 * and removed in onDestroyView. setSelectCallback must run before the user checks anything, since
 * the forwarding methods use selectCallback without a null check.
 */
package com.pelvomex.officemessenger.ui.selectMember.fragments;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableList;

import com.pelvomex.officemessenger.projectlib.SelectionListenerProvider;
import com.pelvomex.officemessenger.ui.main.org.OrganizationItemData;
import com.pelvomex.officemessenger.ui.main.org.drawer.OrganizationDrawerFragment;
import com.pelvomex.officemessenger.ui.main.org.drawer.OnOrgCheckListener;
import com.pelvomex.officemessenger.ui.main.org.drawer.OrgDrawerView;
import com.pelvomex.officemessenger.ui.memberprofile.MemberProfileDialog;
import com.pelvomex.officemessenger.ui.selectMember.MemberSelectionListener;

import java.util.ArrayList;

public class MemberSelectFragment extends OrganizationDrawerFragment implements OnOrgCheckListener, SelectionListenerProvider
{
    private MemberSelectionListener selectCallback;
    private ObservableList.OnListChangedCallback<ObservableList<OrgDrawerView>> listCallback;

    /**
     * Passes no preselected or hidden ids and turns share mode off.
     */
    public MemberSelectFragment() {
        this(null, null, false);
    }

    public MemberSelectFragment(ArrayList<String> selectIds, ArrayList<String> hiddenIds, boolean isShareMode) {
        super(selectIds, hiddenIds, isShareMode);
    }

    public static MemberSelectFragment newInstance(ArrayList<String> selectIds, ArrayList<String> hiddenIds, boolean isShareMode)
    {
        return new MemberSelectFragment(selectIds, hiddenIds, isShareMode);
    }

    public void dispatchMemberSelected(String id)
    {
        // Every stacked view gets the id, not only the last one, so all levels agree on the
        // selection.
        for (int i = 0; i < viewStack.size(); i++)
            viewStack.get(i).addSelectedId(id);
    }

    public void dispatchSelectedMembers(ArrayList<String> members)
    {
        for (int i = 0; i < viewStack.size(); i++)
            viewStack.get(i).setSelectedIds(members);
    }

    public void dispatchFinish()
    {
        // Only the last view on the stack is refreshed; a null or empty stack is skipped.
        if (viewStack != null && viewStack.size() > 0)
            viewStack.get(viewStack.size() - 1).refreshAdapters();
    }

    public void dispatchMemberRemoved(String id)
    {
        for (int i = 0; i < viewStack.size(); i++)
            viewStack.get(i).removeSelectedId(id);
    }

    public void selectItem(int index)
    {
        reload(true, index);
    }

    public void setSelectCallback(MemberSelectionListener selectCallback)
    {
        this.selectCallback = selectCallback;
    }

    @Override
    public void onUserClicked(OrganizationItemData data) {
        // Opens the clicked user's profile by member key rather than toggling the selection.
        MemberProfileDialog.showDialog(getParentFragmentManager(), data.getRelation().getMemberKey(), -1L);
    }

    @Override
    public void onUserUnchecked(String memberId) {
        selectCallback.removeMember(memberId);
    }

    @Override
    public void onUserChecked(String memberId) {
        selectCallback.addMember(memberId, true);
    }

    @Override
    public void onDone() {
        popBack(true);
    }

    @Override
    public void onSelectionChanged(ArrayList<String> members) {
        selectCallback.setMembers(members);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        new OrganizationDrawerFragment.DrawerHandler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listCallback = new ObservableList.OnListChangedCallback<ObservableList<OrgDrawerView>>() {
            @Override
            public void onChanged(ObservableList<OrgDrawerView> sender) {

            }

            @Override
            public void onItemRangeChanged(ObservableList<OrgDrawerView> sender, int positionStart, int itemCount) {

            }

            @Override
            public void onItemRangeInserted(ObservableList<OrgDrawerView> sender, int positionStart, int itemCount) {
                // Wires only the newly inserted range: inserting 2 views at position 3 sets
                // listeners on views 3 and 4. Views added before this callback was registered are
                // not reached here.
                for (int i = positionStart; i < positionStart + itemCount; i++) {
                    OrgDrawerView view = sender.get(i);
                    view.setListeners(MemberSelectFragment.this, MemberSelectFragment.this);
                }
            }

            @Override
            public void onItemRangeMoved(ObservableList<OrgDrawerView> sender, int fromPosition, int toPosition, int itemCount) {

            }

            @Override
            public void onItemRangeRemoved(ObservableList<OrgDrawerView> sender, int positionStart, int itemCount) {

            }
        };
        // Registered before the superclass builds the view, so every drawer view inserted from
        // then on is wired.
        viewStack.addOnListChangedCallback(listCallback);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The null check and the reset keep the callback from being removed twice.
        if (listCallback != null) {
            viewStack.removeOnListChangedCallback(listCallback);
            listCallback = null;
        }
        super.onDestroyView();
    }

    @Override
    public MemberSelectionListener createSelectOptions()
    {
        return selectCallback;
    }
}
