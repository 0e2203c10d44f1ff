/*
 * Feeds folder rows and section headers into a list view. getView reuses convertView, keeping a
 * holder of its child views in the view's tag. For each position it shows either only the header
 * part or the content part filled with thumbnail, title and item count. Thumbnails load from the
 * item's path at 100x100 with no disk cache. A cache signature of path plus last-modified time
 * makes a changed file load again.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.pelvomex.officemessenger.R;

import java.io.File;
import java.util.ArrayList;

class GalleryFolderAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<GalleryFolderItem> folders;

    GalleryFolderAdapter(Context context, ArrayList<GalleryFolderItem> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public GalleryFolderItem getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place, not the folder.
        return position;
    }

    @Override
    public int getCount() {
        // A null folder list counts as empty.
        return folders == null ? 0 : folders.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FolderViewHolder view;
        // Child views are looked up once per inflated row; a recycled row gets its holder back
        // from the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.layout_gallery_folder_item, parent, false);
            view = new FolderViewHolder();
            view.headerView = (AppCompatTextView) convertView.findViewById(R.id.layout_gallery_folder_header);
            view.contentLayout = (LinearLayout) convertView.findViewById(R.id.layout_gallery_folder_content);
            view.thumbnailView = (AppCompatImageView) convertView.findViewById(R.id.iv_layout_gallery_folder_content);
            view.titleView = (AppCompatTextView) convertView.findViewById(R.id.tv_layout_gallery_folder_content_title);
            view.countView = (AppCompatTextView) convertView.findViewById(R.id.tv_layout_gallery_folder_content_cnt);

            convertView.setTag(view);
        } else {
            view = (FolderViewHolder) convertView.getTag();
        }

        GalleryFolderItem item = getItem(position);
        // Header rows only switch visibility; no text is bound to headerView here.
        if (item.getType() == GalleryFolderItem.ItemType.header) {
            view.headerView.setVisibility(View.VISIBLE);
            view.contentLayout.setVisibility(View.GONE);
        } else {
            view.headerView.setVisibility(View.GONE);
            view.contentLayout.setVisibility(View.VISIBLE);

            // The thumbnail comes from getPath, not getThumbnailPath.
            if (item.getPath() != null) {
                int size = 100;
                Glide.with(context)
                        .load(item.getPath())
                        .signature(new ObjectKey(item.getPath() + String.valueOf(new File(item.getPath()).lastModified())))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(size, size)
                        .error(R.drawable.img_gallery_holder)
                        .placeholder(R.drawable.img_gallery_holder)
                        .into(view.thumbnailView);
            } else {
                // Clearing stops a recycled row from keeping the previous folder's thumbnail.
                Glide.with(context).clear(view.thumbnailView);
            }

            view.titleView.setText(item.getTitle());
            view.countView.setText(String.valueOf(item.getItemCount()));
        }
        return convertView;
    }

    private class FolderViewHolder {
        private AppCompatTextView headerView;
        private LinearLayout contentLayout;
        private AppCompatImageView thumbnailView;
        private AppCompatTextView titleView;
        private AppCompatTextView countView;
    }
}
