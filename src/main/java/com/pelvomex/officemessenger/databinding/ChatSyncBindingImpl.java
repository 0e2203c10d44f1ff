/*
 * Binds a coordinator-layout screen that includes a loading-sync sub-layout, alongside an app bar,
 * a profile photo, text entry with a counter and clear icon, and a chat-sync row. The included
 * binding sits in array slot 1 and is registered both as a contained binding and as local
 * observable field 0. Its changes therefore mark this binding dirty through onFieldChange and
 * onSyncChanged. Invalidation, pending checks, the lifecycle owner and binding execution are
 * forwarded to the included binding so the two stay in step.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.appbar.AppBarLayout;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ui.SquircleView;

public class ChatSyncBindingImpl extends ChatSyncBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final CoordinatorLayout rootLayout;

    private long dirtyFlags = -1;

    static {
        // the loading sync layout is included at binding index 1
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        // The first argument is the slot of the view that holds the include, here the root at 0.
        // The name and resource let mapBindings bind the included layout in place.
        sIncludes.setIncludes(0, new String[]{"layout_loading_sync"}, new int[]{1}, new int[]{R.layout.layout_loading_sync});

        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.rlPhoto, 4);
        sViewsWithIds.put(R.id.ivProfile, 5);
        sViewsWithIds.put(R.id.tvTextCount, 6);
        sViewsWithIds.put(R.id.edText, 7);
        sViewsWithIds.put(R.id.ivClear, 8);
        sViewsWithIds.put(R.id.llChatSync, 9);
        sViewsWithIds.put(R.id.tvChatSync, 10);
    }

    public ChatSyncBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots: the root at 0, the included binding at 1, and the nine ids at 2 through 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    /**
     * Only field id 0, meaning the whole included binding changed, sets dirty bit 0x1 and returns
     * true so a rebind follows. Any other property id is ignored and returns false.
     */
    private boolean onSyncChanged(LoadingSyncBinding Sync, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
        // After clearing its own flags, this runs the included binding's pending work so both
        // complete in the same pass.
        executeBindingsOn(loadingSync);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending if either this binding or the included one still has work.
        if (loadingSync.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets bit 0x2 rather than 0x1, which keeps it apart from the bit onSyncChanged
            // raises; any nonzero value counts as pending.
            dirtyFlags = 2;
        }
        // Invalidates the child before scheduling, so the coming rebind covers both.
        loadingSync.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the included binding, matching the field count of 1 passed to the
        // parent constructor.
        switch (localFieldId) {
            case 0:
                return onSyncChanged((LoadingSyncBinding) object, fieldId);
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included binding gets the same owner so its lifecycle-aware observation follows this
        // screen.
        loadingSync.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    private ChatSyncBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The third argument reserves one observable field slot for the include.
        super(bindingComponent, root, 1
                , (AppBarLayout) bindings[2]
                , (AppCompatEditText) bindings[7]
                , (AppCompatImageView) bindings[8]
                , (SquircleView) bindings[5]
                , (LinearLayout) bindings[9]
                , (LoadingSyncBinding) bindings[1]
                , (RelativeLayout) bindings[4]
                , (Toolbar) bindings[3]
                , (AppCompatTextView) bindings[10]
                , (AppCompatTextView) bindings[6]
        );
        // Registers the included binding as a child so the base class tracks it. loadingSync is
        // the parent field just assigned from slot 1.
        this.setContainedBinding(this.loadingSync);
        rootLayout = (CoordinatorLayout) bindings[0];
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }


}
