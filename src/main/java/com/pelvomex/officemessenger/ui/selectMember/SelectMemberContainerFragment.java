/*
 * Hosts the member selection screen: a header fragment with the selected icons and one list
 * fragment, which is a tree or a flat list depending on the organization type setting. As the
 * MemberSelectionListener of these children, it receives each add, remove or replace and passes it
 * on to every child that exists, then refreshes the header visibility and informs the share
 * callback. onAttachFragment wires each child back to this container. Between onViewCreated and
 * onDestroyView it is registered on the default EventBus, and a member change event makes every
 * child refresh on the UI thread.
 */
package com.pelvomex.officemessenger.ui.selectMember;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.constants.ListViewType;
import com.pelvomex.officemessenger.projectlib.SettingsStore;
import com.pelvomex.officemessenger.projectlib.data.MemberChangedEvent;
import com.pelvomex.officemessenger.ui.selectMember.fragments.MemberSelectFragment;
import com.pelvomex.officemessenger.ui.selectMember.fragments.MemberTreeFragment;
import com.pelvomex.officemessenger.ui.share.ShareCallback;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelectMemberContainerFragment extends Fragment implements MemberSelectionListener {
    /**
     * Only one of the two list fragments below is created in onCreateView, so every forward checks
     * each field for null.
     */
    private SelectMemberFragment memberFragment;
    private MemberTreeFragment expendableListFragment;
    private MemberSelectFragment selectListFragment;
    /**
     * Both lists are replaced by the argument lists in onCreateView.
     */
    private ArrayList<String> hiddenMembers = new ArrayList<>();
    private ArrayList<String> selectedMembers = new ArrayList<>();
    private boolean shareMode = false;
    public SelectMemberContainerFragment() {
        // Required empty public constructor
    }

    /**
     * Null lists become empty lists, so the arguments always hold both keys.
     */
    public static SelectMemberContainerFragment newInstance(ArrayList<String> members, ArrayList<String> hidden, boolean isShareMode) {
        SelectMemberContainerFragment fragment = new SelectMemberContainerFragment();
        Bundle args = new Bundle();
        if (members == null) members = new ArrayList<>();
        args.putStringArrayList(ExtraKey.ARR_STR_SELECT_MEMBER.name(), members);
        if (hidden == null) hidden = new ArrayList<>();
        args.putStringArrayList(ExtraKey.ARR_STR_HIDDEN_MEMBER.name(), hidden);
        args.putBoolean(ExtraKey.IS_SHARE_MODE.name(), isShareMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void removeMember(String memberId) {
        if (memberFragment != null)
            memberFragment.removeMember(memberId);
        if (expendableListFragment != null)
            expendableListFragment.onMemberDeselected(memberId);
        if (selectListFragment != null)
            selectListFragment.dispatchMemberRemoved(memberId);
        // updateHeader runs after the children are told, so the header visibility and the share
        // callback see the list after the change.
        updateHeader();
    }

    @Override
    public void addMember(String memberId, boolean playSound) {
        // The playSound parameter is not passed on; the header is always called with true, so it
        // always scrolls to the new icon.
        if (memberFragment != null)
            memberFragment.addMember(memberId, true);
        if (expendableListFragment != null)
            expendableListFragment.onMemberSelected(memberId);
        if (selectListFragment != null)
            selectListFragment.dispatchMemberSelected(memberId);
        updateHeader();
    }

    @Override
    public void setMembers(ArrayList<String> members) {
        // Removes duplicates and keeps the first occurrence in order; for example, 5, 7, 5 becomes
        // 5, 7.
        ArrayList<String> membersClean = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            if (!membersClean.contains(members.get(i)))
                membersClean.add(members.get(i));
        }
        if (memberFragment != null)
            memberFragment.setMembers(membersClean);
        if (expendableListFragment != null)
            expendableListFragment.onMembersSelected(membersClean);
        if (selectListFragment != null) {
            selectListFragment.dispatchSelectedMembers(membersClean);
        }
        updateHeader();
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof MemberTreeFragment)
            ((MemberTreeFragment) childFragment).setSelectCallback(this);
        if (childFragment instanceof MemberSelectFragment)
            ((MemberSelectFragment) childFragment).setSelectCallback(this);
        if (childFragment instanceof SelectMemberFragment)
            ((SelectMemberFragment) childFragment).setListener(this);
    }

    /**
     * The frame that holds the header fragment; updateHeader hides it when nothing is selected.
     */
    private View headerContainer;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_selectmember, container, false);
        if (getArguments() != null) {
            selectedMembers = getArguments().getStringArrayList(ExtraKey.ARR_STR_SELECT_MEMBER.name());
            hiddenMembers = getArguments().getStringArrayList(ExtraKey.ARR_STR_HIDDEN_MEMBER.name());
            shareMode = getArguments().getBoolean(ExtraKey.IS_SHARE_MODE.name(), false);
        }
        this.headerContainer = v.findViewById(R.id.select_header_container);
        memberFragment = SelectMemberFragment.newInstance(selectedMembers);
        // commitAllowingStateLoss lets the commit run even after the state has been saved; such a
        // change is then left out of the saved state.
        FragmentTransaction memberTrans = getChildFragmentManager().beginTransaction();
        memberTrans.replace(R.id.select_header_container, memberFragment);
        memberTrans.commitAllowingStateLoss();
        FragmentTransaction listFragTrans = getChildFragmentManager().beginTransaction();
        // The setting picks which list fragment is created; the other field stays null.
        if (SettingsStore.getOrganizationType() == ListViewType.EXPENDABLE_LIST) {
            expendableListFragment = MemberTreeFragment.newInstance(selectedMembers, hiddenMembers, shareMode);
            listFragTrans.replace(R.id.select_container, expendableListFragment);
        } else {
            selectListFragment = MemberSelectFragment.newInstance(selectedMembers, hiddenMembers, shareMode);
            listFragTrans.replace(R.id.select_container, selectListFragment);
        }
        listFragTrans.commitAllowingStateLoss();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so no events reach this fragment after its
        // view is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Subscribe
    public void onEventBackgroundThread(MemberChangedEvent memberChangedEvent) {
        // Skipped when detached, because there is no activity to post to.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               if (memberFragment != null) memberFragment.refreshList();
                                               if (expendableListFragment != null) expendableListFragment.refreshAll();
                                               if (selectListFragment != null) selectListFragment.dispatchFinish();

                                           }
                                       }
            );
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The header shows only while selectedMembers is non-empty, and the share callback receives
     * that same list.
     */
    public void updateHeader() {
        if (this.headerContainer != null)
            this.headerContainer.setVisibility(selectedMembers.size() > 0 ? View.VISIBLE : View.GONE);
        if (shareCallback != null)
            shareCallback.onMemberSelectionChanged(selectedMembers);
    }

    /**
     * Clears only the header adapter; the list fragments keep their state.
     */
    public void refreshAll() {
        if (memberFragment != null) {
            memberFragment.clearMembers();
        }
        updateHeader();
    }

    /**
     * The group position goes to whichever list fragment was created.
     */
    public void notifyPositionChanged(int groupPosition) {
        if (expendableListFragment != null) {
            expendableListFragment.setGroupIndex(groupPosition);
        }
        if (selectListFragment != null) {
            selectListFragment.selectItem(groupPosition);
        }
    }

    private ShareCallback shareCallback;

    public void setShareCallback(ShareCallback callback) {
        this.shareCallback = callback;
    }
}
