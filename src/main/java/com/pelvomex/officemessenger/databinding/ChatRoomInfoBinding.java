/*
 * Fills ChatMenuBinding's views for layout_chat_menu. mapBindings walks the tree once into a
 * ten-slot array keyed by the static id table. The private constructor passes slots 1 to 9 to the
 * superclass and keeps slot 0, the root, in its own field. There are no variables or observed
 * fields, so invalidateAll, executeBindings and hasPendingBindings only set, clear and read
 * dirtyFlags.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.R;

/**
 * Binds layout_chat_menu, which has no variables: it only hands the views to ChatMenuBinding.
 */
public class ChatRoomInfoBinding extends ChatMenuBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * The root has no field in the superclass, so it is kept here.
     */
    @NonNull
    private final LinearLayout rootView;
    /**
     * All bits are set at construction, so the binding reads as pending until its first pass
     * clears it.
     */
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root; the ids fill slots 1 to 9.
        sViewsWithIds.put(R.id.memberCountText, 1);
        sViewsWithIds.put(R.id.memberList, 2);
        sViewsWithIds.put(R.id.addMemberButton, 3);
        // The ids ib_file_box, ib_noti and ib_setting take slots 4, 5 and 6. Through the
        // constructor's argument order these land in fileBoxButton, notiButton and settingButton.
        sViewsWithIds.put(R.id.ib_file_box, 4);
        sViewsWithIds.put(R.id.ib_noti, 5);
        sViewsWithIds.put(R.id.ib_setting, 6);
        sViewsWithIds.put(R.id.ll_secret_room, 7);
        sViewsWithIds.put(R.id.ll_video_conference, 8);
        sViewsWithIds.put(R.id.ll_out, 9);
    }

    public ChatRoomInfoBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: the root plus nine ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private ChatRoomInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is skipped here because ChatMenuBinding has no root field. Each cast must match
        // the view type in the layout, or construction fails with ClassCastException.
        super(bindingComponent, root, 0
                , (AppCompatTextView) bindings[1]
                , (RecyclerView) bindings[2]
                , (AppCompatTextView) bindings[3]
                , (AppCompatImageButton) bindings[4]
                , (AppCompatImageButton) bindings[5]
                , (AppCompatImageButton) bindings[6]
                , (LinearLayout) bindings[7]
                , (LinearLayout) bindings[8]
                , (LinearLayout) bindings[9]
        );
        this.rootView = (LinearLayout) bindings[0];
        // The cleared tag is the one mapBindings used to recognise the root; setRootTag then lets
        // DataBindingUtil.getBinding return this object for the root view.
        this.rootView.setTag(null);
        setRootTag(root);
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
        // Nothing is observed, so a field change never marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
