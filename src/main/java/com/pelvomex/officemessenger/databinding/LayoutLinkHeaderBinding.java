/*
 * Concrete binding for layout_link_header that passes ProfileBinding a SquircleView profile image,
 * five text views and two image views. mapBindings builds a nine-slot array with the root in slot
 * 0 and the eight ids from the static block in slots 1 to 8. The private constructor forwards
 * slots 1 to 8 in order and keeps the LinearLayout root in its own field. Nothing is bound at
 * runtime: invalidateAll marks the single dirty bit and requests a rebind, and executeBindings
 * clears it.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ui.SquircleView;

/**
 * Binds layout_link_header, which has no variables: it only hands the views to ProfileBinding.
 */
public class LayoutLinkHeaderBinding extends ProfileBinding {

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
        // Slot 0 is the root; the ids fill slots 1 to 8.
        sViewsWithIds.put(R.id.profileImage, 1);
        sViewsWithIds.put(R.id.nameText, 2);
        sViewsWithIds.put(R.id.rankText, 3);
        sViewsWithIds.put(R.id.roleText, 4);
        sViewsWithIds.put(R.id.groupText, 5);
        sViewsWithIds.put(R.id.dataIcon, 6);
        sViewsWithIds.put(R.id.dataText, 7);
        sViewsWithIds.put(R.id.editButton, 8);
    }

    public LayoutLinkHeaderBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private LayoutLinkHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 is cast to SquircleView, slots 6 and 8 to AppCompatImageView and the rest to
        // AppCompatTextView; a view of another type under one of those ids makes its cast throw
        // ClassCastException.
        super(bindingComponent, root, 0
                , (SquircleView) bindings[1]
                , (AppCompatTextView) bindings[2]
                , (AppCompatTextView) bindings[3]
                , (AppCompatTextView) bindings[4]
                , (AppCompatTextView) bindings[5]
                , (AppCompatImageView) bindings[6]
                , (AppCompatTextView) bindings[7]
                , (AppCompatImageView) bindings[8]
        );
        this.rootView = (LinearLayout) bindings[0];
        // Drops the layout tag that mapBindings relied on to identify the root; setRootTag then
        // records this binding on that view.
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

    /**
     * True from construction until the first executeBindings, and again after each invalidateAll.
     */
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
