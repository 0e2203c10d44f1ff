/*
 * Shows gallery items in a full-screen pager that opens at a given position. A header shows the
 * current item's title, formatted size and a check box. newInstance stores the list and start
 * position in the arguments, and the caller sets the listener and selected count before the view
 * is built. Toggling the check box changes the current item, keeps a local count against the
 * 20-item limit and reports real changes through listener.onItemChanged. Glide's memory category
 * is raised while the view exists. Pages register their image views in imageViews so onDetach can
 * clear them and restore the category.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.AndroidUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.constants.ExtraKey;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryDetailFragment extends Fragment {

    /**
     * Static, so all instances share it; each onCreateView replaces it with the list from its own
     * arguments.
     */
    private static List<GalleryItem> items;
    /**
     * Holds the image of each live page: instantiateItem adds it and destroyItem removes it, so
     * onDetach can cancel loads still held here.
     */
    private ArrayList<ImageView> imageViews;

    private TextView titleView;
    private TextView sizeView;
    private AppCompatCheckBox checkBox;
    private GalleryItemListener listener;

    /**
     * Seeded by setSelectedCount and then adjusted here on each toggle; it is never read back from
     * the adapter.
     */
    private int selectedCount = 0;
    private int currentPosition = 0;

    /**
     * The listener and count are not in the bundle, so the caller sets them separately on the
     * returned fragment.
     */
    public static GalleryDetailFragment newInstance(ArrayList<GalleryItem> pFileList, int position) {
        GalleryDetailFragment kngDetailFragment = new GalleryDetailFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ExtraKey.ARR_STR_FILE_LIST.name(), pFileList);
        args.putInt(ExtraKey.POSITION.name(), position);
        kngDetailFragment.setArguments(args);
        return kngDetailFragment;
    }

    public void setSelectedCount(int count) {
        selectedCount = count;
    }

    public void setListener(GalleryItemListener listener) {
        this.listener = listener;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_detail_gallery, container, false);

        // A missing position falls back to 0.
        currentPosition = getArguments().getInt(ExtraKey.POSITION.name(), 0);
        items = getArguments().getParcelableArrayList(ExtraKey.ARR_STR_FILE_LIST.name());

        DetailPagerAdapter pagerAdapter = new DetailPagerAdapter();
        titleView = view.findViewById(R.id.tv_detail_gallery_title);
        sizeView = view.findViewById(R.id.tv_detail_gallery_size);
        checkBox = view.findViewById(R.id.iv_detail_gallery_check);

        // Lets Glide use more memory while this view is open; onDetach sets it back to NORMAL.
        Glide.get(getActivity()).setMemoryCategory(MemoryCategory.HIGH);

        imageViews = new ArrayList<>();

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager_detail_gallery);
        viewPager.setPageTransformer(true, new DetailPageTransformer());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);

        // The page listener is added only after setCurrentItem, so the start page's title, size
        // and check state are filled in here.
        titleView.setText(items.get(currentPosition).getTitle());
        sizeView.setText(ImageRepository.getInstance().formatSize(items.get(currentPosition).getFileSize()));
        checkBox.setChecked(items.get(currentPosition).isSelected());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pIndex) {
                currentPosition = pIndex;
                titleView.setText(items.get(currentPosition).getTitle());
                sizeView.setText(ImageRepository.getInstance().formatSize(items.get(currentPosition).getFileSize()));
                checkBox.setChecked(items.get(currentPosition).isSelected());
            }

            @Override
            public void onPageScrolled(int pPosition, float pPositionOffset, int pPositionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int pState) {

            }
        });

        view.findViewById(R.id.iv_layout_gallery_item_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((View) getView().getParent()).setVisibility(View.GONE);
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryItem item = items.get(currentPosition);

                // Unchecking is always allowed; checking is allowed only while fewer than 20 are
                // selected.
                if (item.isSelected()) {
                    item.setSelected(false);
                    selectedCount--;
                } else {
                    if (selectedCount < 20) {
                        item.setSelected(true);
                        selectedCount++;
                    } else {
                        AndroidUtils.showToast(getActivity().getResources().getString(R.string.gallery_max_count));
                        // The click has already flipped the box, so it is set back to unchecked
                        // when the limit blocks the change.
                        checkBox.setChecked(false);
                        return;
                    }
                }
                // Reached only when the state changed; the position indexes this fragment's list.
                listener.onItemChanged(item, currentPosition);
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        // Each clear has its own try so one failure does not stop the rest; the outer try also
        // covers the memory-category reset, and every exception is dropped.
        try {
            if (imageViews != null) {
                for (ImageView view : imageViews) {
                    try {
                        Glide.with(getActivity()).clear(view);
                    } catch (Exception e) {
                    }
                }
            }
            Glide.get(getActivity()).setMemoryCategory(MemoryCategory.NORMAL);
        } catch (Exception e) {
        }
        super.onDetach();
    }

    class DetailPageTransformer implements ViewPager.PageTransformer {
        @Override
        @TargetApi(11)
        public void transformPage(View view, float position) {
            // Position is relative to the centred page: 0 is centred, -1 one page to the left, 1
            // one page to the right.
            int pageWidth = view.getWidth();
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 0) { // [-1,0]
                // Every property is reset so a page returning from the right does not keep its
                // fade or shrink.
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);
                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);
                // Scale the page down (between 0.75 and 1)
                float scaleFactor = 0.75f
                        + (1 - Math.abs(position)) * 0.25f;
                // Example: position 0.5 gives alpha 0.5, translationX of minus half the width and
                // scale 0.75 + 0.5 * 0.25 = 0.875; position 1 gives alpha 0 and scale 0.75.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Builds one page per item: an image loaded by Glide, with a progress spinner on top until the
     * load ends.
     */
    class DetailPagerAdapter extends PagerAdapter {

        final RequestManager glide;

        public DetailPagerAdapter() {
            glide = Glide.with(getActivity());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the root view returned by instantiateItem; clearing cancels its
            // request before the view is dropped.
            ImageView image = ((View) object).findViewById(R.id.iv_detail_gallery_content);
            glide.clear(image);
            imageViews.remove(image);
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // 0 until onCreateView has set items.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.layout_detail_gallery_item, container, false);
            final ImageView image = (ImageView) view.findViewById(R.id.iv_detail_gallery_content);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_wheel);

            GalleryItem item = items.get(position);

            RequestBuilder<Drawable> request = glide.load(item.getPath()).error(R.drawable.none_img_search);
            request.thumbnail(0.5f);

            // Decodes at most 400x400 and skips the disk cache. The signature is the file's
            // last-modified time, so a changed file is not served from cache. File.lastModified
            // gives 0 for a missing file.
            RequestBuilder<Drawable> options = request.override(400, 400)
                    .signature(new ObjectKey(String.valueOf(new File(items.get(position).getPath()).lastModified())))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            // Hides the spinner on success or failure. Returning false in both callbacks lets Glide still
            // deliver the result or the error to the image.
            options.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            });
            options.into(image);

            // Tracked so onDetach can clear it even if destroyItem never runs for this page.
            imageViews.add(image);

            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View pView, Object pObject) {
            return pView == pObject;
        }
    }

}
