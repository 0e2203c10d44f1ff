/*
 * Connects the emoticon grid popup layout to EmoticonListBinding by passing the grid view up and
 * holding the FrameLayout root itself. Construction runs mapBindings over a two-slot array, casts
 * the slots, tags the root and calls invalidateAll. The later binding pass has nothing to set and
 * simply clears dirtyFlags, which hasPendingBindings reads under the same lock.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Binds layout_popupview_emoticon_grid, which has no variables: it only hands the views to EmoticonListBinding.
 */
public class LayoutPopupviewEmoticonGridBinding extends EmoticonListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * The root has no field in the superclass, so it is kept here.
     */
    @NonNull
    private final FrameLayout rootView;
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root; the id fills slot 1.
        sViewsWithIds.put(R.id.gridView, 1);
    }

    public LayoutPopupviewEmoticonGridBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: 0 for the root and 1 for gridView, as put in the static block.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private LayoutPopupviewEmoticonGridBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (GridView) bindings[1]
        );
        // The root is cast after super because the superclass has no field for it. A root that is
        // not a FrameLayout throws here.
        this.rootView = (FrameLayout) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The flag is set inside the lock and requestRebind is called outside it. This keeps
            // hasPendingBindings consistent with a pass that requestRebind schedules for later.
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
