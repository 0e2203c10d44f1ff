/*
 * Shows an ordered row of entry names, each after the first preceded by an arrow, and reports
 * which position was clicked. Items are only appended or removed by position. Each holder captures
 * its bind-time position in its click listener, so every change also rebinds the rows from the
 * changed position to the end.
 */
package com.pelvomex.officemessenger.ui.main.org.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.model.organization.OrganizationEntry;

import java.util.ArrayList;

public class OrgNameAdapter extends RecyclerView.Adapter<OrgNameAdapter.NameHolder> {

    private ArrayList<OrganizationEntry> names = new ArrayList<>();

    private Context context;
    private OnNameClickListener clickListener;

    OrgNameAdapter(Context context, OnNameClickListener listener) {
        this.context = context;
        this.clickListener = listener;
    }

    public void addItem(OrganizationEntry groupData) {
        names.add(groupData);
        notifyItemInserted(names.size() - 1);
        // The range starts at the new last index with a count of 1, e.g. after adding a third item
        // it rebinds position 2 only.
        notifyItemRangeChanged(names.size() - 1, getItemCount() - (names.size() - 1));
    }

    public OrganizationEntry getItem(int pos) {
        return this.names.get(pos);
    }

    @Override
    public void onBindViewHolder(NameHolder nameHolder, final int pos) {
        nameHolder.bind(getItem(pos), pos);
    }

    @NonNull
    @Override
    public NameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        View view = layoutInflater.inflate(R.layout.layout_org_drawer_name, parent, false);
        return new NameHolder(view);
    }

    public void removeItem(int pos) {
        // Positions at or past the end are ignored.
        if (pos < names.size()) {
            names.remove(pos);
            notifyItemRemoved(pos);
            // Later rows move up, so they are rebound to refresh their captured positions and
            // arrows, e.g. removing 0 from 3 items rebinds 0 and 1, and the new first row hides
            // its arrow.
            notifyItemRangeChanged(pos, getItemCount() - pos);
        }
    }

    @Override
    public int getItemCount() {
        return this.names.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when an earlier item is removed.
        return (long) position;
    }

    class NameHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView arrowIcon;
        private AppCompatTextView nameText;

        NameHolder(View itemView) {
            super(itemView);
            arrowIcon = itemView.findViewById(R.id.iv_arrow);
            nameText = itemView.findViewById(R.id.tv_name);
        }

        /**
         * The click listener reports the position given at bind time, not the current adapter
         * position.
         */
        public void bind(OrganizationEntry groupData, final int position) {
            arrowIcon.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            nameText.setText(groupData.getName());
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onNameClick(position);
                }
            });
        }
    }
}
