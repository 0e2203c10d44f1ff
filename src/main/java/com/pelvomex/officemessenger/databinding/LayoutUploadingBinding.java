/*
 * Connects the uploading layout to DialogFileLoadingBinding, passing up its title, count, total,
 * percent, progress bar and cancel views while keeping the LinearLayout root locally. mapBindings
 * fills a seven-slot array from the ids in the static block. The private constructor casts slots 1
 * to 6 in order into the superclass, then tags the root and marks it dirty. The layout binds no
 * data, so executeBindings just resets the flag.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Binds layout_uploading, which has no variables: it only hands the views to DialogFileLoadingBinding.
 */
public class LayoutUploadingBinding extends DialogFileLoadingBinding {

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
        // Slot 0 is the root; the ids fill slots 1 to 6.
        sViewsWithIds.put(R.id.titleView, 1);
        sViewsWithIds.put(R.id.countView, 2);
        sViewsWithIds.put(R.id.totalView, 3);
        sViewsWithIds.put(R.id.percentView, 4);
        sViewsWithIds.put(R.id.progressBar, 5);
        sViewsWithIds.put(R.id.cancelView, 6);
    }

    public LayoutUploadingBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root at 0 and the six views at 1 to 6. The count must stay one above
        // the highest slot.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private LayoutUploadingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots go up in the same order as the superclass parameters. Only slot 5 is a
        // ProgressBar, so moving it to another position would throw a ClassCastException.
        super(bindingComponent, root, 0
                , (AppCompatTextView) bindings[1]
                , (AppCompatTextView) bindings[2]
                , (AppCompatTextView) bindings[3]
                , (AppCompatTextView) bindings[4]
                , (ProgressBar) bindings[5]
                , (AppCompatTextView) bindings[6]
        );
        // The root is cast to LinearLayout after super, since the superclass has no field for it.
        this.rootView = (LinearLayout) bindings[0];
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
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No view is updated here. The view contents come from the layout or from code that
            // uses the public fields.
            dirtyFlags = 0;
        }
    }
}
