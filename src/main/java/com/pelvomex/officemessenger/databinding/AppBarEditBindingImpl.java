/*
 * Binds a coordinator-layout screen with an app bar, toolbar, two text views, an edit text and a
 * clear image to the fields of its parent binding class. The static table maps each view id to a
 * slot in the array that mapBindings fills from the inflated tree, and the private constructor
 * casts those slots into the superclass fields. No variables or observable fields are bound, so
 * the dirty-flag methods only record whether a rebind was requested, and executeBindings just
 * clears that record.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.pelvomex.officemessenger.R;

public class AppBarEditBindingImpl extends ActivityMemberProfileModifyDetailBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final CoordinatorLayout rootLayout;

    /**
     * Starts at -1 so every bit is set, which makes hasPendingBindings report true until the first
     * executeBindings runs.
     */
    private long dirtyFlags =-1;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.tvDetailTitle, 3);
        sViewsWithIds.put(R.id.tvTextCount, 4);
        sViewsWithIds.put(R.id.edText, 5);
        sViewsWithIds.put(R.id.ivClear, 6);
    }

    public AppBarEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: index 0 for the root plus the six ids registered in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports every variable id as accepted, although nothing is stored.
        return true;
    }

    private AppBarEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppBarLayout) bindings[1]
                , (AppCompatEditText) bindings[5]
                , (AppCompatImageView) bindings[6]
                , (Toolbar) bindings[2]
                , (AppCompatTextView) bindings[3]
                , (AppCompatTextView) bindings[4]
        );
        rootLayout = (CoordinatorLayout) bindings[0];
        // Clearing the root's tag and then calling setRootTag replaces the layout tag used during
        // inflation with this binding, so the binding can later be found from the root view.
        rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules its first rebind.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
