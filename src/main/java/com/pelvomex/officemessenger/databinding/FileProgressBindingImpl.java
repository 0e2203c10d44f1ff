/*
 * Turns the thirteen mapped views of layout_downloding and its LinearLayout root into a
 * DownloadingBinding: file name, message and status texts, a progress row with bar, percent and
 * size, and six buttons. Construction maps fourteen slots, reorders them into the superclass's
 * parameter order, clears the root tag, links the root to this binding and schedules one pass.
 * With no variables or observable fields, executeBindings only resets the dirty flag that
 * invalidateAll sets.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Binds layout_downloding, which has no variables: it only hands the views to DownloadingBinding.
 */
public class FileProgressBindingImpl extends DownloadingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root; the ids fill slots 1 to 13.
        sViewsWithIds.put(R.id.tvFileName, 1);
        sViewsWithIds.put(R.id.tvMessage, 2);
        sViewsWithIds.put(R.id.tvStatus, 3);
        sViewsWithIds.put(R.id.llProgress, 4);
        sViewsWithIds.put(R.id.pbDownload, 5);
        sViewsWithIds.put(R.id.tvPercent, 6);
        sViewsWithIds.put(R.id.tvSize, 7);
        sViewsWithIds.put(R.id.btnCancel, 8);
        sViewsWithIds.put(R.id.btnRetry, 9);
        sViewsWithIds.put(R.id.btnOpen, 10);
        sViewsWithIds.put(R.id.btnSecondary, 11);
        sViewsWithIds.put(R.id.btnClose, 12);
        sViewsWithIds.put(R.id.btnConfirm, 13);
    }

    public FileProgressBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 sizes the array mapBindings fills: one root slot plus thirteen ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private FileProgressBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots go in the superclass's parameter order, not slot order: cancel (8), retry (9),
        // open (10), root (0), percent (6), bar (5), status (3), size (7), close (12), confirm
        // (13), secondary (11), file name (1), message (2), progress row (4). Slot 8 is cast to
        // plain Button and slot 6 to TextView; each cast fails at construction if the inflated
        // view has another type.
        super(bindingComponent, root, 0
                , (Button) bindings[8]
                , (AppCompatButton) bindings[9]
                , (AppCompatButton) bindings[10]
                , (LinearLayout) bindings[0]
                , (TextView) bindings[6]
                , (ProgressBar) bindings[5]
                , (AppCompatTextView) bindings[3]
                , (AppCompatTextView) bindings[7]
                , (AppCompatButton) bindings[12]
                , (AppCompatButton) bindings[13]
                , (AppCompatButton) bindings[11]
                , (AppCompatTextView) bindings[1]
                , (AppCompatTextView) bindings[2]
                , (LinearLayout) bindings[4]
        );
        // rootLayout is the superclass field for the root; mapBindings has already read its tag.
        this.rootLayout.setTag(null);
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
            dirtyFlags = 0;
        }
    }
}
