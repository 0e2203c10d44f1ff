/*
 * Backs a grid of gallery images in which the user can pick up to 20 items. setItems must run
 * first: it sets allItems, and displayedItems is null until then. displayedItems holds either that
 * same list or the result of the last filter. Every position argument indexes displayedItems.
 * Selections live in selectedItems, keyed by path, each with a 1-based selection order.
 * setItemChecked applies the limit, delegates to selectItem or deselectItem, and then reports the
 * new count to changeListener. Tapping a cell's check button opens GalleryDetailFragment over
 * displayedItems at that cell.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import app.common.AndroidUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvomex.officemessenger.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class GalleryAdapter extends BaseAdapter implements Filterable {
    private final Activity activity;
    private final LayoutInflater inflater;
    private final Context context;
    private final GalleryItemListener listener;
    private final PositionListener changeListener;
    private final RequestManager glide;
    /**
     * Its size is the count used for the 20-item limit and for numbering new selections, and it
     * spans all items, not only those currently displayed.
     */
    private final HashMap<String, GalleryItem> selectedItems;
    private final GalleryFilter filter = new GalleryFilter();
    /**
     * Both fields start as the list passed to setItems; only displayedItems is ever replaced, by
     * the filter.
     */
    private ArrayList<GalleryItem> allItems;
    private ArrayList<GalleryItem> displayedItems;

    GalleryAdapter(final Activity activity, GalleryItemListener listener, PositionListener changeListener, Context context) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.changeListener = changeListener;
        glide = Glide.with(context);
        selectedItems = new HashMap<>();
        inflater = LayoutInflater.from(context);
    }

    public void selectItem(int position) {
        GalleryItem tItem = displayedItems.get(position);
        // New orders start at 1 and go up by one: with two items already selected, this item gets
        // order 3.
        tItem.setSelectionOrder(selectedItems.size() + 1);
        displayedItems.set(position, tItem);
        // Keyed by path, so two items with the same path share one entry.
        selectedItems.put(displayedItems.get(position).getPath(), displayedItems.get(position));
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    @Override
    public int getCount() {
        return displayedItems.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public long getItemId(int position) {
        return displayedItems.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on each call and convertView is not read; the holder only groups
        // the looked-up views.
        ViewHolder view = new ViewHolder();
        View addView = inflater.inflate(R.layout.layout_gallery_item, parent, false);

        view.frame = (GalleryViewItem) addView.findViewById(R.id.frame_gallery);
        view.image = (ImageView) addView.findViewById(R.id.iv_layout_gallery_item);
        view.checkButton = (Button) addView.findViewById(R.id.btn_layout_gallery_item);
        GalleryViewItem checkableLayout = (GalleryViewItem) addView;
        checkableLayout.setContext(parent.getContext());

        GalleryItem tItem = getItem(position);

        // Prefers the thumbnail path, falls back to the full image cropped to 100x100, and shows
        // the placeholder drawable when neither path is set.
        if (tItem.getThumbnailPath() != null) {
            int size = 100;
            glide
                    .load(tItem.getThumbnailPath())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(size, size)
                    .error(R.drawable.img_gallery_holder)
                    .placeholder(R.drawable.img_gallery_holder)
                    .into(view.image);
        } else if ((tItem.getThumbnailPath() == null) && (tItem.getPath() != null)) {
            int size = 100;
            glide
                    .load(tItem.getPath())
                    .centerCrop()
                    .dontAnimate()
                    .override(size, size)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(R.drawable.img_gallery_holder)
                    .placeholder(R.drawable.img_gallery_holder)
                    .into(view.image);
        } else {
            glide.load(R.drawable.img_gallery_holder).into(view.image);
        }

        view.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the detail container and opens a pager over displayedItems at this cell's
                // position, with the listener and the current selected count so the detail view
                // can apply the same 20-item limit.
                activity.findViewById(R.id.fragment_detail).setVisibility(View.VISIBLE);
                GalleryDetailFragment fragment = GalleryDetailFragment.newInstance(displayedItems, position);
                fragment.setListener(listener);
                fragment.setSelectedCount(getSelectedCount());
                FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
                if (fragment.isAdded()) {
                    fragmentTransaction.show(fragment);
                } else {
                    fragmentTransaction.replace(R.id.fragment_detail, fragment);
                }
                fragmentTransaction.commit();
            }
        });

        // Hands the cell the item's selected flag and selection order without animation, so a
        // redrawn cell shows the current state.
        checkableLayout.setCheckedAnimated(tItem.isSelected(), false, tItem.getSelectionOrder());

        addView.setTag(position);

        return addView;
    }

    public ArrayList<GalleryItem> getSelectedItems() {
        // Placeholders let each item be set at index order-1; this needs orders to run exactly
        // 1..size, which selectItem and deselectItem keep. For example, orders {2, 1} give [the
        // order-1 item, the order-2 item].
        ArrayList<GalleryItem> list = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            list.add(new GalleryItem());
        }

        Iterator<String> it = selectedItems.keySet().iterator();
        String key;
        while (it.hasNext()) {
            key = it.next();
            list.set(selectedItems.get(key).getSelectionOrder() - 1, selectedItems.get(key));
        }
        return list;
    }

    /**
     * Reads flags on displayedItems only, so after filtering it sees visible items, unlike
     * getSelectedCount, which counts the whole map.
     */
    public ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < displayedItems.size(); i++) {
            if (displayedItems.get(i).isSelected()) {
                list.add(i);
            }
        }
        return list;
    }

    /**
     * Same scan as getSelectedPositions, returning only how many matched.
     */
    public int countSelected() {
        int cnt = 0;
        for (int i = 0; i < displayedItems.size(); i++) {
            if (displayedItems.get(i).isSelected()) {
                cnt++;
            }
        }
        return cnt;
    }

    @Override
    public GalleryItem getItem(int position) {
        return displayedItems.get(position);
    }

    public void deselectItem(int position) {
        // The item's order becomes -1, its entry is dropped, and each later order moves down by
        // one: with orders 1, 2, 3, removing order 2 turns 3 into 2.
        int pOrder = displayedItems.get(position).getSelectionOrder();
        displayedItems.get(position).setSelectionOrder(-1);
        selectedItems.remove(displayedItems.get(position).getPath());

        Iterator<String> it = selectedItems.keySet().iterator();
        String key;
        GalleryItem tItem;
        while (it.hasNext()) {
            key = it.next();
            tItem = selectedItems.get(key);
            if (pOrder < tItem.getSelectionOrder()) {
                tItem.setSelectionOrder(tItem.getSelectionOrder() - 1);
            }
        }

        this.notifyDataSetChanged();
    }

    public void setItemChecked(int position, boolean isChecked) {
        // Only a new selection is refused once 20 are selected; unchecking, or checking an already
        // selected item, still passes.
        if (getSelectedCount() >= 20 && !displayedItems.get(position).isSelected() && isChecked) {
            AndroidUtils.showToast(context.getResources().getString(R.string.gallery_max_count));
            return;
        }
        // Acts only on a real change; selectItem and deselectItem handle order and map, and the
        // flag itself is set afterwards.
        if (displayedItems.get(position).isSelected() != isChecked) {
            if (isChecked) {
                selectItem(position);
            } else {
                deselectItem(position);
            }
            displayedItems.get(position).setSelected(isChecked);
        }
        // Reached on every call not stopped by the limit, even when nothing changed.
        changeListener.onPositionSelected(getSelectedCount());
    }

    public void setItems(ArrayList<GalleryItem> items) {
        // displayedItems points to the same list until a filter publishes a new one.
        allItems = items;
        displayedItems = allItems;
    }

    public void replaceItem(GalleryItem item, int position) {
        // Only the displayed entry is swapped; selectedItems is not updated and no refresh is
        // requested.
        displayedItems.set(position, item);
    }

    class ViewHolder {
        private GalleryViewItem frame;
        private ImageView image;
        private Button checkButton;
    }

    private class GalleryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this off the main thread; it reads allItems, never displayedItems, so
            // each filter starts from the full list.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            ArrayList<GalleryItem> allItems = GalleryAdapter.this.allItems;

            int count = allItems.size();
            ArrayList<GalleryItem> filteredList = new ArrayList<>(count);

            // "/" shows every item, otherwise only items whose name matches exactly
            for (int i = 0; i < count; i++) {
                if (allItems.get(i).getName().toLowerCase().equals(filterString) || filterString.equals("/")) {
                    filteredList.add(allItems.get(i));
                }
            }

            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // On the main thread the filtered list becomes displayedItems while allItems is kept;
            // both hold the same item objects, so selection flags carry over.
            displayedItems = (ArrayList<GalleryItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
