/*
 * Binds the chat drawer screen: a drawer root holding a chat list, message input, emoticon preview
 * and new-chat banner, plus three included layouts for loading sync, the chat popup and the chat
 * menu. The constructor maps 26 slots, hands the views to DrawerActivityBinding, keeps three
 * container views itself and invalidates everything. Dirty bits 0x1, 0x2 and 0x4 track the three
 * observed included bindings, and 0x8 marks a full refresh. Invalidation, pending checks, the
 * lifecycle owner and execution are each passed on to searchBar, progressLayout and header.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.navigation.NavigationView;
import com.pelvomex.officemessenger.R;

public class ChatDrawerBinding extends DrawerActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final CoordinatorLayout mboundView0;
    @NonNull
    private final LinearLayout mboundView2;
    @NonNull
    private final NavigationView mboundView3;
    private long mDirtyFlags = -1L;

    static {
        // Includes per container slot: slot 1 holds layout_loading_sync placed at slot 6, slot 2
        // holds the chat popup at slot 5, and slot 3 holds the chat menu at slot 7. The table is
        // sized for all 26 slots.
        sIncludes = new ViewDataBinding.IncludedLayouts(26);
        sIncludes.setIncludes(1, new String[]{"layout_loading_sync"}, new int[]{6}, new int[]{R.layout.layout_loading_sync});
        sIncludes.setIncludes(2, new String[]{"layout_chat_popup_window"}, new int[]{5}, new int[]{R.layout.layout_chat_popup_window});
        sIncludes.setIncludes(3, new String[]{"layout_chat_menu"}, new int[]{7}, new int[]{R.layout.layout_chat_menu});
        // Id-bearing views occupy slots 4 and 8 to 25; slots 0 to 7 otherwise hold the root, the
        // three containers and the included layouts.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_chat_search, 4);
        sViewsWithIds.put(R.id.toolbar, 8);
        sViewsWithIds.put(R.id.lvChatList, 9);
        sViewsWithIds.put(R.id.llEmoticonPreview, 10);
        sViewsWithIds.put(R.id.ivEmoticonBookmark, 11);
        sViewsWithIds.put(R.id.ivEmoticonPreview, 12);
        sViewsWithIds.put(R.id.ivEmoticonPreviewClose, 13);
        sViewsWithIds.put(R.id.llNewChatInfo, 14);
        sViewsWithIds.put(R.id.ivNewChatMemberProfile, 15);
        sViewsWithIds.put(R.id.iv_new_chat_emoticon_view, 16);
        sViewsWithIds.put(R.id.iv_new_chat_file_view, 17);
        sViewsWithIds.put(R.id.tv_chat_data, 18);
        sViewsWithIds.put(R.id.tv_new_chat_send_member, 19);
        sViewsWithIds.put(R.id.llInput, 20);
        sViewsWithIds.put(R.id.llAddFile, 21);
        sViewsWithIds.put(R.id.ivAddFile, 22);
        sViewsWithIds.put(R.id.etInputText, 23);
        sViewsWithIds.put(R.id.ibEmoticon, 24);
        sViewsWithIds.put(R.id.tvSend, 25);
    }

    public ChatDrawerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }

    private ChatDrawerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observed local fields, matching localFieldId 0 to 2 in onFieldChange. Each cast
        // must match the view type the layout places in that slot; for example, slot 23 must be
        // the input AppCompatEditText.
        super(bindingComponent, root, 3
                , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
                , (androidx.appcompat.widget.AppCompatEditText) bindings[23]
                , (androidx.appcompat.widget.AppCompatImageButton) bindings[24]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[22]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[13]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[16]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[17]
                , (com.pelvomex.officemessenger.projectlib.ui.SquircleView) bindings[15]
                , (ChatMenuBinding) bindings[7]
                , (View) bindings[4]
                , (LoadingSyncBinding) bindings[6]
                , (LinearLayout) bindings[21]
                , (LinearLayout) bindings[10]
                , (RelativeLayout) bindings[20]
                , (LinearLayout) bindings[14]
                , (ChatPopupWindowBinding) bindings[5]
                , (ListView) bindings[9]
                , (androidx.appcompat.widget.Toolbar) bindings[8]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[18]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[25]
        );
        this.drawer.setTag(null);
        setContainedBinding(header);
        setContainedBinding(progressLayout);
        setContainedBinding(searchBar);
        // Slot 1, not slot 0, is the CoordinatorLayout; slot 0 is the DrawerLayout handed to the
        // superclass.
        this.mboundView0 = (CoordinatorLayout) bindings[1];
        this.mboundView0.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (NavigationView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the bit above the three include bits, flagging a full refresh rather than
                // a single include change.
                mDirtyFlags = 0x8L;
        }
        // Included bindings keep their own dirty state, so each is invalidated separately before
        // one rebind is requested.
        searchBar.invalidateAll();
        progressLayout.invalidateAll();
        header.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checks its own flags first and then each included binding in turn, returning on the
        // first that still has work.
        if (searchBar.hasPendingBindings()) {
            return true;
        }
        if (progressLayout.hasPendingBindings()) {
            return true;
        }
        if (header.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner down so the included layouts observe with the same lifecycle as
        // this screen.
        searchBar.setLifecycleOwner(lifecycleOwner);
        progressLayout.setLifecycleOwner(lifecycleOwner);
        header.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId selects which included binding changed: 0 is loading sync, 1 is the chat
        // popup and 2 is the chat menu. Unknown ids return false, so no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onLoadingSyncChanged((LoadingSyncBinding) object, fieldId);
            case 1 :
                return onChatPopupChanged((ChatPopupWindowBinding) object, fieldId);
            case 2 :
                return onChatMenuChanged((ChatMenuBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChatMenuChanged(ChatMenuBinding ChatMenu, int fieldId) {
        switch (fieldId) {
            // field id 0: the whole included binding changed
            case 0: {
                synchronized(this) {
                        // Sets bit 0x4 for the chat menu. Returning true tells ViewDataBinding to
                        // schedule a rebind, while any other fieldId returns false and is ignored.
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onLoadingSyncChanged(LoadingSyncBinding LoadingSync, int fieldId) {
        switch (fieldId) {
            // field id 0: the whole included binding changed
            case 0: {
                synchronized(this) {
                        // Bit 0x1 belongs to loading sync, matching localFieldId 0.
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChatPopupChanged(ChatPopupWindowBinding ChatPopup, int fieldId) {
        switch (fieldId) {
            // field id 0: the whole included binding changed
            case 0: {
                synchronized(this) {
                        // Bit 0x2 belongs to the chat popup, matching localFieldId 1.
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are cleared under the lock before the work starts, so a change arriving during
        // execution sets fresh bits rather than being wiped.
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs pending work in the included bindings now, so nested views update in the same pass
        // as this one.
        executeBindingsOn(searchBar);
        executeBindingsOn(progressLayout);
        executeBindingsOn(header);
    }
}
