/*
 * Connects an inflated chat row to the views of ChatItemBinding. mapBindings walks the view tree
 * once and fills a nine-slot array by the id-to-slot table in the static block. The private
 * constructor then casts each slot to the view type the superclass expects. There are no variables
 * or observed fields, so the rebind cycle only moves dirtyFlags: invalidateAll sets it and
 * schedules a rebind, executeBindings clears it, and hasPendingBindings reads it.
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
import com.pelvomex.officemessenger.projectlib.ui.SquircleView;

/**
 * Binds layout_chat_office_call_recv, which has no variables: it only hands the views to ChatItemBinding.
 */
public class ChatItemBindingImpl extends ChatItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts with every bit set, so the binding counts as pending until its first executeBindings;
     * 0x1 is the only flag set after that.
     */
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root; the ids fill slots 1 to 8.
        sViewsWithIds.put(R.id.photoImage, 1);
        sViewsWithIds.put(R.id.nameText, 2);
        sViewsWithIds.put(R.id.titleText, 3);
        sViewsWithIds.put(R.id.actionText, 4);
        sViewsWithIds.put(R.id.leftLayout, 5);
        sViewsWithIds.put(R.id.readCountText, 6);
        sViewsWithIds.put(R.id.dateText, 7);
        sViewsWithIds.put(R.id.rightLayout, 8);
    }

    public ChatItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine is the array size, the root plus eight ids, so adding an id to the table also means
        // raising this count.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private ChatItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means nothing is observed. The casts follow the slot numbers, so
        // bindings[7] is the view with R.id.dateText; if the layout gives a slot another view
        // type, construction fails here with ClassCastException.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[0]
                , (SquircleView) bindings[1]
                , (AppCompatTextView) bindings[2]
                , (AppCompatTextView) bindings[3]
                , (AppCompatTextView) bindings[4]
                , (LinearLayout) bindings[5]
                , (AppCompatTextView) bindings[6]
                , (AppCompatTextView) bindings[7]
                , (LinearLayout) bindings[8]
        );
        // Clears the inflation tag that mapBindings matched on, then tags the root with this
        // binding so DataBindingUtil can find it again.
        this.rootLayout.setTag(null);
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
