/*
 * Runs an organization drawer: a horizontal breadcrumb list sits above a stack of `OrgDrawerView`
 * pages, one page per opened group, with a `SearchFragment` inserted below them. `addGroupView`
 * pushes a page and its breadcrumb together, and `popToLevel` removes both from the top.
 * Breadcrumb index and page index therefore stay aligned, and tapping a crumb uses that alignment.
 * `reload` resets the breadcrumbs and opens the first pages for a cache level from `ProjectCache`.
 * `DrawerHandler` messages reload or refresh the visible page. `onCreateView` must run before the
 * other methods, because they use the views it looks up.
 */
package com.pelvomex.officemessenger.ui.main.org.drawer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.databinding.ObservableArrayList;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.LogHelper;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.model.organization.OrganizationEntry;
import com.pelvomex.officemessenger.projectlib.model.organization.OrganizationGroup;
import com.pelvomex.officemessenger.ui.main.org.OrganizationItemData;
import com.pelvomex.officemessenger.ui.main.contacts.SearchFragment;
import com.pelvomex.officemessenger.ui.selectMember.MemberSelectionListener;

import java.util.ArrayList;

public abstract class OrganizationDrawerFragment extends Fragment {

    private RecyclerView recyclerView;
    private OrgNameAdapter levelAdapter;
    private SearchFragment searchFragment;
    private View rootView = null;
    private FrameLayout pathContainer = null;
    /**
     * Ordered bottom to top; the last element is the page on screen, and its tag is that page's
     * group key.
     */
    protected ObservableArrayList<OrgDrawerView> viewStack = new ObservableArrayList<>();
    /**
     * Read from the cache when the fragment object is created; `reload` later replaces it with the
     * level it is given.
     */
    private int currentLevel = ProjectCache.getTotalCount();
    public ArrayList<String> primaryIds = new ArrayList<>();
    public ArrayList<String> secondaryIds = new ArrayList<>();
    public boolean searchable;

    /**
     * Copies the given lists into the fragment's own lists, treating null as empty.
     */
    public OrganizationDrawerFragment(ArrayList<String> primaryIds, ArrayList<String> secondaryIds, boolean searchable) {
        if (primaryIds != null) {
            this.primaryIds.addAll(primaryIds);
        }
        if (secondaryIds != null) {
            this.secondaryIds.addAll(secondaryIds);
        }
        this.searchable = searchable;
    }

    /**
     * Returns null and changes nothing when the fragment has no activity. Otherwise the page is
     * tagged with `viewKey` (boxed as a `Long`), and `onGroupClicked` compares against that tag to
     * ignore a repeated tap.
     */
    private OrgDrawerView addGroupView(int level, long groupKey, long viewKey) {
        LogHelper.logDebug("@@@@@@@@   " + getActivity());
        if (getActivity() == null) return null;
        final OrgDrawerView orgView = new OrgDrawerView(getActivity());
        orgView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        orgView.setData(level, groupKey, viewKey, primaryIds, secondaryIds);
        orgView.setTag(viewKey);
        pushPathItem(viewKey);
        viewStack.add(orgView);
        pathContainer.addView(orgView);
        return orgView;
    }

    /**
     * The name comes from the member map of `currentLevel`, and `getName` returns an empty string
     * rather than null for an unknown key. So a crumb is still added, which keeps crumb positions
     * matched to page positions.
     */
    private void pushPathItem(long oKey) {
        String name = OrganizationTreeUtil.getName(currentLevel, oKey);
        if (name != null) {
            OrganizationEntry entry = new OrganizationEntry(name, oKey);
            levelAdapter.addItem(entry);
            // Scrolls to the newest crumb so the current group's name stays visible in the
            // horizontal strip.
            recyclerView.scrollToPosition(levelAdapter.getItemCount() - 1);
        }
    }

    /**
     * Removes every page whose index is above `level`, from the top down, along with its
     * breadcrumb at the same index; a level of -1 clears everything. For example, with four pages
     * and level 1, indices 3 and 2 are removed. The stack and the breadcrumbs change at once,
     * while the animation and the removal from the container are posted to the main looper and run
     * later.
     */
    private void popToLevel(final int level, final boolean animate) {
        for (int i = viewStack.size() - 1; i > level; i--)  {
            final View view = viewStack.get(i);
            if (view != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run () {
                        if (animate) {
                            if (getActivity() != null) {
                                Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.view_slide_left);
                                view.startAnimation(slide);
                            }
                        }
                        pathContainer.removeView(view);
                    }
                });
                viewStack.remove(i);
                levelAdapter.removeItem(i);
            }
        }
    }

    /**
     * A tap on the group already on top is ignored. Otherwise the top page is dropped without
     * animation and the tapped group is pushed, so it replaces the top page. When only one page is
     * open, `popBack` removes nothing and the new page goes on top of it.
     */
    public void onGroupClicked(OrganizationItemData itemData) {
        if (viewStack.size() > 0 && itemData.getGroup().getKey() == (long) (viewStack.get(viewStack.size() - 1)).getTag()) {
            LogHelper.logDebug("onClickGroupItem 중복 선택");
            return;
        }

        String groupName = itemData.getGroup().toString();
        LogHelper.logDebug("onClickGroupItem :: " + groupName + ",, orgStack size :: " + viewStack.size() + "group TAG :: " + viewStack.get(viewStack.size() - 1).getTag());
        popBack(false);
        addGroupView(currentLevel, itemData.getGroup().getParentKey(), itemData.getGroup().getKey());
    }

    /**
     * The push is posted to the main looper, and the slide-in animation plays only when a page was
     * actually added and an activity is present.
     */
    public void showGroupAnimated(final OrganizationItemData itemData) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                View view = addGroupView(currentLevel, itemData.getGroup().getParentKey(), itemData.getGroup().getKey());
                if (getActivity() != null && view != null) {
                    Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.view_slide_right);
                    view.startAnimation(slide);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_org_drawer, container, false);
        recyclerView = rootView.findViewById(R.id.rv_organization_name);

        // The search view is placed into its container through the parent fragment manager and
        // receives the subclass's selection listener; the commit allows state loss.
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        searchFragment = SearchFragment.newInstance(primaryIds, secondaryIds, searchable);
        searchFragment.setSelectionListener(createSelectOptions());
        ft.replace(R.id.fragment_search_view, searchFragment);
        ft.commitAllowingStateLoss();
        // Clears any pages left from an earlier view before `reload` fills the stack again for the
        // current level.
        viewStack.clear();
        reload(false, currentLevel);
        return rootView;
    }

    /**
     * Sets the level, optionally clears all pages, and builds a new breadcrumb adapter and layout,
     * which drops earlier crumbs. It then opens pages from the cache's groups stored under parent
     * key -1. A crumb tap pops back to that crumb's position with animation.
     */
    public void reload(Boolean pop, int level) {
        // settings
        currentLevel = level;
        if (pop) {
            popToLevel(-1, false);
        }
        // set up levelAdapter
        levelAdapter = new OrgNameAdapter(getActivity(), new OnNameClickListener() {
            @Override
            public void onNameClick(int position) {
                popToLevel(position, true);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(levelAdapter);
        pathContainer = rootView.findViewById(R.id.fl_org);

        ArrayList<OrganizationGroup> rootList = ProjectCache.getMessageList(level).get(-1L);
        if (rootList != null && rootList.size() > 0) {
            // For a level above 0, the first root group and then its first child are opened,
            // giving two pages. At level 0 only the first child of the first root is opened,
            // giving one page. When there are no root groups, no page is opened.
            if (level > 0) {
                addGroupView(level, rootList.get(0).getParentKey(), rootList.get(0).getKey());
                ArrayList<OrganizationGroup> groupList = ProjectCache.getMessageList(level).get(rootList.get(0).getKey());
                if (groupList != null && groupList.size() > 0) {
                    addGroupView(level, groupList.get(0).getParentKey(), groupList.get(0).getKey());
                }
            } else {
                ArrayList<OrganizationGroup> groupList = ProjectCache.getMessageList(level).get(rootList.get(0).getKey());
                if (groupList != null && groupList.size() > 0) {
                    addGroupView(level, groupList.get(0).getParentKey(), groupList.get(0).getKey());
                }
            }

        }
    }

    /**
     * Returns false and leaves the stack as it is when one page or none is open; otherwise removes
     * only the top page and returns true.
     */
    public boolean popBack(boolean animate) {
        if (viewStack != null) {

            if (viewStack.size() <= 1) {
                return false;
            }

            popToLevel(viewStack.size() - 2, animate);

            return true;
        }
        return false;
    }


    public abstract MemberSelectionListener createSelectOptions();

    /**
     * Handles three message codes on the looper it is given. Code 100 clears all pages and reloads
     * at the cache's total count. Code 101 refreshes the top page and the search results. Code 102
     * refreshes only the top page. Other codes are ignored.
     */
    public class DrawerHandler extends Handler {
        public DrawerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage (Message msg) {
            if (msg.what == 100) {
                reload(true, ProjectCache.getTotalCount());
            } else if (msg.what == 101) {
                if (viewStack.size() > 0) {
                    viewStack.get(viewStack.size() - 1).refreshAdapters();
                }
                if (searchFragment != null) {
                    searchFragment.refreshAdapter();
                }
            } else if (msg.what == 102) {
                if (viewStack.size() > 0) {
                    viewStack.get(viewStack.size() - 1).refreshAdapters();
                }
            }
        }
    }
}
