/*
 * Lists image folders as rows. loadFolders groups the given images by parent directory and counts
 * them per folder. It marks folders under the public Pictures, Downloads or DCIM directories, or
 * the app's storage directory, as favorites. It then sorts the rows by item type and puts an
 * all-images row first. The adapter created in onCreateView wraps the same folders list, so
 * loadFolders refills that list in place and notifies the adapter when one exists. Taps on
 * non-header rows are passed to the FolderSelectListener set through setFolderSelectListener.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.OMMan;

import java.io.File;
import java.util.ArrayList;

public class GalleryFragment extends ListFragment implements AdapterView.OnItemClickListener {
    private ArrayList<GalleryFolderItem> folders = new ArrayList<>();
    private GalleryFolderAdapter adapter;
    /**
     * Shared instance handed out by getInstance; it is created on first request and then reused.
     */
    private static GalleryFragment instance = null;
    private FolderSelectListener listener;

    public static GalleryFragment getInstance() {
        if (instance == null) instance = new GalleryFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // At this point folders is empty if loadFolders has not run yet.
        adapter = new GalleryFolderAdapter(getActivity(), folders);
        this.setListAdapter(adapter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter lets the view hierarchy go; the folders list itself survives for
        // the next onCreateView.
        setListAdapter(null);
        adapter = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows carry no folder, so taps on them are ignored; positions index straight into
        // folders, which is the adapter's list.
        if (folders.get(position).getType() != GalleryFolderItem.ItemType.header) {
            if (listener != null)
                listener.onFolderSelected(folders.get(position).getFolderName(), folders.get(position).getTitle());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set here rather than in onCreateView because getListView needs the view that
        // super.onCreateView built.
        getListView().setDividerHeight(0);
        getListView().setOnItemClickListener(this);
        getView().setBackgroundColor(Color.WHITE);
    }

    /**
     * Callable before or after the view exists. When images is null or empty, no rows are built
     * and folders keeps whatever it held before.
     */
    public void loadFolders(Context context, ArrayList<GalleryItem> images) {
        // folders below these locations are listed as favorites
        String[] highlight = {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
                Environment.getExternalStorageDirectory().getPath() + File.separator + OMMan.getAppName()
        };

        ArrayList<GalleryFolderItem> folderItems = new ArrayList<>();
        if (images != null && images.size() > 0) {
            // One header row is placed before any folder rows, and only when there is at least one
            // image.
            folderItems.add(new GalleryFolderItem(GalleryFolderItem.ItemType.header));
        }

        if (images != null) {
            for (GalleryItem image : images) {
                // The parent directory is the path up to the last separator, e.g.
                // "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera".
                String folderNm = image.getPath().substring(0, image.getPath().lastIndexOf(File.separator));
                boolean exist = false;
                // Searching backwards finds a match faster when images from the same folder arrive
                // together; the header has no folder name, so it is skipped by the null check.
                for (int m = folderItems.size() - 1; m >= 0; m--) {
                    if (folderItems.get(m).getFolderName() != null && folderItems.get(m).getFolderName().equals(folderNm)) {
                        GalleryFolderItem item= folderItems.get(m);
                        item.setItemCount(item.getItemCount() + 1);
                        folderItems.set(m, item);
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    GalleryFolderItem.ItemType type = GalleryFolderItem.ItemType.content;
                    for (String high : highlight) {
                        // A substring match, so subfolders such as ".../Pictures/Screenshots" are
                        // favorites as well.
                        if (folderNm.contains(high)) {
                            type = GalleryFolderItem.ItemType.content_favorite;
                            break;
                        }
                    }
                    String name = folderNm.substring(folderNm.lastIndexOf("/") + 1);
                    // The first image seen in a folder supplies the row's path and thumbnail, and
                    // the count starts at 1.
                    folderItems.add(new GalleryFolderItem(image.getPath() ,folderNm, name, image.getThumbnailPath(), type, 1));
                }
            }
        }
        if ( folderItems.size() > 0) {
            // order by item type
            for (int i = 0; i < folderItems.size() - 1; i++) {
                for (int j = i; j < folderItems.size(); j++) {
                    if (folderItems.get(i).getType().ordinal() > folderItems.get(j).getType().ordinal()) {
                        GalleryFolderItem temp = folderItems.get(i);
                        folderItems.set(i, folderItems.get(j));
                        folderItems.set(j, temp);
                    }
                }
            }

            // entry covering all images
            GalleryFolderItem allHeaderItem = new GalleryFolderItem(GalleryFolderItem.ItemType.content_favorite);
            allHeaderItem.setTitle(context.getResources().getString(R.string.gallery_all));


            // The path and thumbnail come from the first folder row after sorting.
            int first = folderItems.get(0).getType() == GalleryFolderItem.ItemType.header ? 1 : 0;
            allHeaderItem.setFolderName(folderItems.get(first).getFolderName());
            allHeaderItem.setPath(folderItems.get(first).getPath());
            allHeaderItem.setThumbnailPath(folderItems.get(first).getThumbnailPath());
            // The count covers every image passed in, not just one folder.
            allHeaderItem.setItemCount(images.size());
            // The folder name ends as "/", which replaces the one copied just above and marks the
            // row as covering all folders.
            allHeaderItem.setFolderName("/");

            folderItems.add(0, allHeaderItem);

            if (folders == null) {
                folders = folderItems;
            } else {
                // Refilling in place keeps the adapter's reference valid; assigning a new list
                // would leave the adapter showing the old one.
                folders.clear();
                folders.addAll(folderItems);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setFolderSelectListener(FolderSelectListener listener) {
        this.listener = listener;
    }
}
