/*
 * Shows the selected members as a horizontal strip of icons through a MemberAdapter built from the
 * list in the arguments. Tapping an icon removes it here and then reports the removal to the
 * container's listener. Each public method hands the change to the adapter and then forces a full
 * rebind. The adapter exists only after onCreateView has run with arguments, so these methods must
 * not be called before that.
 */
package com.pelvomex.officemessenger.ui.selectMember;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.callback.StringCallback;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.projectlib.animator.MemberItemAnimator;

import java.util.ArrayList;

/**
 * This is the first fragment of {@link SelectMemberContainerFragment}
 * <p> This frame represent the top portion of the container screen which shows the
 * selected user icons in a horizontal list
 * <p> You should never use this class alone, always call it from the container fragment
 * </p>
 *
 * @see SelectMemberContainerFragment
 */
public class SelectMemberFragment extends Fragment {
    /**
     * Null until onCreateView, and it stays null if the fragment has no arguments.
     */
    private MemberAdapter adapter;
    /**
     * Set by the container in onAttachFragment before the view is created; the click handler calls
     * it without a null check.
     */
    private MemberSelectionListener listener;

    public SelectMemberFragment() {
        // Required empty public constructor
    }

    public static SelectMemberFragment newInstance(ArrayList<String> members) {
        SelectMemberFragment fragment = new SelectMemberFragment();
        Bundle args = new Bundle();
        // A null list leaves the key out of the arguments.
        if (members != null)
            args.putStringArrayList(ExtraKey.ARR_STR_SELECT_MEMBER.name(), members);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_recylce_view, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        v.findViewById(R.id.line_hori).setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new MemberItemAnimator());
        if (getArguments() != null) {
            ArrayList<String> members = getArguments().getStringArrayList(ExtraKey.ARR_STR_SELECT_MEMBER.name());
            adapter = new MemberAdapter(getActivity(), recyclerView, members);
            adapter.setItemClickListener(new StringCallback() {
                @Override
                public void onValue(String value) {
                    removeMember(value);
                    // The container then calls removeMember here a second time; the adapter no
                    // longer finds the key, so that second call changes nothing.
                    listener.removeMember(value);
                }
            });
            recyclerView.setAdapter(adapter);
        }
        return v;
    }

    /**
     * The full notify follows the adapter's own insert notification and rebinds every visible
     * icon.
     */
    public void addMember(String memberId, boolean playSound) {
        adapter.addMember(memberId, playSound);
        adapter.notifyDataSetChanged();
    }

    public void setMembers(ArrayList<String> members) {
        // Clearing before adding makes this a replacement of the whole strip, not a merge.
        adapter.clearMembers();
        adapter.addMembers(members);
        adapter.notifyDataSetChanged();
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void clearMembers() {
        adapter.clearMembers();
        adapter.notifyDataSetChanged();
    }

    public void removeMember(String memberId) {
        adapter.removeMember(memberId);
        adapter.notifyDataSetChanged();
    }

    public void setListener(MemberSelectionListener listener) {
        this.listener = listener;
    }
}
