/*
 * Fills the single date view of DateListBinding for layout_list_date. mapBindings walks the tree
 * into a two-slot array. The private constructor passes slot 1 up to the superclass and keeps slot
 * 0, the root, in its own field. Nothing is bound, so the rebind cycle only sets and clears
 * dirtyFlags.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Binds layout_list_date, which has no variables: it only hands the views to DateListBinding.
 */
public class DateHeaderBindingImpl extends DateListBinding {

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
     * -1 marks every bit pending until executeBindings clears it.
     */
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root; the id fills slot 1.
        sViewsWithIds.put(R.id.tvDate, 1);
    }

    public DateHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots, the root and tvDate; this count must grow with any new id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private DateHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[1] is the view with R.id.tvDate. A view of any type other than
        // AppCompatTextView there fails with ClassCastException.
        super(bindingComponent, root, 0
                , (AppCompatTextView) bindings[1]
        );
        this.rootView = (LinearLayout) bindings[0];
        // Clears the tag mapBindings matched and ties this binding to the root for DataBindingUtil
        // lookups.
        this.rootView.setTag(null);
        setRootTag(root);
        // Sets flag 0x1 and schedules the first pass, which binds nothing.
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
            // Reads the flags under the same lock that executeBindings uses to clear them.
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
        // No observed fields exist, so this binding never reports a field change.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
