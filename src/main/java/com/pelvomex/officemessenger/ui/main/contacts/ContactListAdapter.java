/*
 * Shows contacts in a RecyclerView, lets the user narrow them with a keyword filter, and marks
 * which ones are checked. The constructor makes the full list and the shown list the same list.
 * Data binding through bindItemList later replaces only the shown list, while the filter always
 * searches the constructor's list and publishes its matches as the new shown list. The inner view
 * holder binds each row, reads the shared checked-id list and forwards row clicks to the item
 * listener. The search field chosen with setFilterType is read only when a filter pass runs.
 */
package com.pelvomex.officemessenger.ui.main.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.databinding.BindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.constants.SearchType;
import com.pelvomex.officemessenger.databinding.SearchMemberBinding;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener;

import java.util.ArrayList;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder>
        implements Filterable {

    private ArrayList<ContactItem> visibleItems;
    private ArrayList<ContactItem> allItems;
    /**
     * Ids are compared as String.valueOf of each item's member key. Null means rows show no check
     * box, and addChecked and removeChecked then need a non-null list.
     */
    private ArrayList<String> checkedIds;

    private ItemActionListener<ContactItem> itemClickListener;

    private SearchType filterType;

    public ContactListAdapter(ItemActionListener<ContactItem> itemClickListener,
                              ArrayList<ContactItem> items, ArrayList<String> checkedIds) {
        filterType = SearchType.ALL;
        allItems = items;
        visibleItems = items;
        this.checkedIds = checkedIds;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the shown rows from a data-binding expression. It does nothing when the view has no
     * adapter yet, a null list is ignored, and the list the filter searches is not changed.
     */
    @BindingAdapter("bind:item")
    public static void bindItemList(RecyclerView recyclerView, ArrayList<ContactItem> items) {
        ContactListAdapter adapter = (ContactListAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.updateVisibleItems(items);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                ArrayList<ContactItem> filtered;
                // Runs on the Filter's worker thread. An empty or null query yields an empty list,
                // not every contact.
                if (TextUtils.isEmpty(charSequence)) {
                    filtered = new ArrayList<>();
                } else {
                    ArrayList<ContactItem> results = new ArrayList<>();
                    for (ContactItem item : allItems) {
                        // The query is lowercased and matched as a substring of the lowercased
                        // initial, status label, member id, department and email. Phone numbers
                        // have their hyphens removed but the query does not, so 010-1234-5678
                        // becomes 01012345678 and matches 1234 but not 1234-5678.
                        String keyword = charSequence.toString().toLowerCase();
                        // The tests are chained with else-if, so each contact is added at most
                        // once. Each test applies only when filterType is ALL or names its own
                        // field.
                        if ((filterType == SearchType.ALL || filterType == SearchType.NAME)
                                && ((!TextUtils.isEmpty(item.getInitial()) && item.getInitial().toLowerCase().contains(keyword)) ||
                                (!TextUtils.isEmpty(item.getStatusLabel()) && item.getStatusLabel().toLowerCase().contains(keyword)) ||
                                (!TextUtils.isEmpty(item.getMemberId()) && item.getMemberId().toLowerCase().contains(keyword))))
                            results.add(item);
                        else if ((filterType == SearchType.ALL || filterType == SearchType.PHONE)
                                && ((!TextUtils.isEmpty(item.getMobilePhone()) && item.getMobilePhone().replace("-", "").contains(keyword)) ||
                                (!TextUtils.isEmpty(item.getTelePhone()) && item.getTelePhone().replace("-", "").contains(keyword))))
                            results.add(item);
                        else if ((filterType == SearchType.ALL || filterType == SearchType.DEPARTMENT)
                                && !TextUtils.isEmpty(item.getDepartment()) && item.getDepartment().toLowerCase().contains(keyword))
                            results.add(item);
                        else if ((filterType == SearchType.ALL || filterType == SearchType.EMAIL)
                                && !TextUtils.isEmpty(item.getEmail()) && item.getEmail().toLowerCase().contains(keyword))
                            results.add(item);
                    }
                    filtered = results;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread and makes the result list the shown list. After an empty
                // query no rows show until another filter pass or updateVisibleItems replaces it.
                visibleItems = (ArrayList<ContactItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // The shown list is null only if a null list reached the constructor, and the adapter then
        // reports no rows.
        if (visibleItems == null) {
            return 0;
        }
        return visibleItems.size();
    }

    public SearchType getFilterType() {
        return filterType;
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        if (visibleItems != null && getItemCount() > position)
            holder.bind(visibleItems.get(position), position);
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SearchMemberBinding binding = SearchMemberBinding.inflate(LayoutInflater.from(parent.getContext()),
                parent, false);
        return new ContactViewHolder(parent.getContext(), binding);
    }

    /**
     * Removes only the first matching entry, since the list allows duplicates: an id added twice
     * stays checked after one removal. Every row is then redrawn.
     */
    public void removeChecked(String id) {
        checkedIds.remove(id);
        notifyDataSetChanged();
    }

    /**
     * Appends without a duplicate check and redraws every row so the check boxes follow.
     */
    public void addChecked(String id) {
        checkedIds.add(id);
        notifyDataSetChanged();
    }

    void updateVisibleItems(ArrayList<ContactItem> items) {
        if (items != null) {
            visibleItems = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Only stored; the shown rows change when the next filter pass runs.
     */
    public void setFilterType(SearchType searchType) {
        filterType = searchType;
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {

        Context context;

        SearchMemberBinding binding;

        ContactViewHolder(Context context, SearchMemberBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.context = context;
        }

        void bind(ContactItem item, int position) {
            binding.setVariable(1, item);
            // The check box is hidden when the adapter has no checked-id list. Otherwise it shows
            // whether this item's member key, as a string, is in that list.
            binding.selectCheck.setVisibility(
                    (ContactListAdapter.this.checkedIds == null) ? View.GONE : View.VISIBLE);
            if (ContactListAdapter.this.checkedIds != null) {
                binding.selectCheck.setChecked(
                        ContactListAdapter.this.checkedIds.contains(String.valueOf(item.getMemberKey())));
            }
            item.updateStateIcons(context, binding.profileView, binding.iconImage, binding.badgeView);

            // The label parts for the member key must have at least two entries: the first goes to
            // deptText and the second to extraText.
            String[] memberTitle = ProjectCache.getLabelParts(item.getMemberKey());
            binding.deptText.setText(memberTitle[0]);
            binding.extraText.setText(memberTitle[1]);

            // nameText receives the item's position field and titleText its status label.
            binding.nameText.setText(item.getPosition());
            binding.titleText.setText(item.getStatusLabel());

            // A new listener is set on every bind and captures this row's item, so a recycled view
            // reports the contact it currently shows.
            binding.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactListAdapter.this.itemClickListener.onItemClick(item);
                }
            });
        }
    }

}
