/*
 * Finds the thirteen views of the chat popup window layout and hands them to
 * ChatPopupWindowBinding in slot order 1 to 13. These are a panel menu with keyboard, emoticon,
 * recent and close buttons, an emoticon container and item, and an add-file panel with camera,
 * photo, video and file entries. The root LinearLayout is kept in its own field. The constructor
 * maps fourteen slots, passes the views up, clears the root's tag, records this binding on the
 * root and schedules a rebind. executeBindings then only resets the dirty flag.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Binds layout_chat_popup_window, which has no variables: it only hands the views to ChatPopupWindowBinding.
 */
public class LayoutChatPopupWindowBinding extends ChatPopupWindowBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * The root has no field in the superclass, so it is kept here.
     */
    @NonNull
    private final LinearLayout rootView;
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root; the ids fill slots 1 to 13.
        sViewsWithIds.put(R.id.llPanelMenu, 1);
        sViewsWithIds.put(R.id.ibPanelKeyboard, 2);
        sViewsWithIds.put(R.id.ibPanelEmoticon, 3);
        sViewsWithIds.put(R.id.ibPanelRecent, 4);
        sViewsWithIds.put(R.id.ibPanelClose, 5);
        sViewsWithIds.put(R.id.llEmoticonContainer, 6);
        sViewsWithIds.put(R.id.llItemEmoticon, 7);
        sViewsWithIds.put(R.id.rlItemEmoticon, 8);
        sViewsWithIds.put(R.id.addFilePanel, 9);
        sViewsWithIds.put(R.id.llAddFile_Camera, 10);
        sViewsWithIds.put(R.id.llAddFile_Photo, 11);
        sViewsWithIds.put(R.id.llAddFile_Video, 12);
        sViewsWithIds.put(R.id.llAddFile_File, 13);
    }

    public LayoutChatPopupWindowBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Fourteen slots: the root at 0 plus the thirteen ids at 1 to 13.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private LayoutChatPopupWindowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 7 (llItemEmoticon) is cast to plain View, so any view type with that id fits the
        // superclass argument. Every other slot must hold the exact class named, or its cast
        // throws ClassCastException.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[1]
                , (AppCompatImageButton) bindings[2]
                , (AppCompatImageButton) bindings[3]
                , (AppCompatImageButton) bindings[4]
                , (AppCompatImageButton) bindings[5]
                , (LinearLayout) bindings[6]
                , (View) bindings[7]
                , (RelativeLayout) bindings[8]
                , (LinearLayout) bindings[9]
                , (LinearLayout) bindings[10]
                , (LinearLayout) bindings[11]
                , (LinearLayout) bindings[12]
                , (LinearLayout) bindings[13]
        );
        this.rootView = (LinearLayout) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        // invalidateAll runs last, after the superclass has stored the views and the root has been
        // tagged, so the scheduled pass sees a complete binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
