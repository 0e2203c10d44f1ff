/*
 * Concrete binding for layout_link_disturb that supplies UserStatusBinding with a status row, its
 * text, two switches and three containers or labels. mapBindings fills an eight-slot array with
 * the root in slot 0 and the seven views with ids in slots 1 to 7. Slots 1 to 7 go to the
 * superclass in slot order, while the root is kept in this class's rootView field. The layout has
 * no variables, so executeBindings only resets the dirtyFlags that invalidateAll set.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Binds layout_link_disturb, which has no variables: it only hands the views to UserStatusBinding.
 */
public class LayoutLinkDisturbBinding extends UserStatusBinding {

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
        // Slot 0 is the root; the ids fill slots 1 to 7.
        sViewsWithIds.put(R.id.statusLayout, 1);
        sViewsWithIds.put(R.id.statusText, 2);
        sViewsWithIds.put(R.id.mailSwitch, 3);
        sViewsWithIds.put(R.id.mailOnLayout, 4);
        sViewsWithIds.put(R.id.pushLabel, 5);
        sViewsWithIds.put(R.id.pushSwitch, 6);
        sViewsWithIds.put(R.id.mailOffLayout, 7);
    }

    public LayoutLinkDisturbBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 8 covers slot 0 plus the seven ids; adding an id to the static block means
        // raising this to match.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private LayoutLinkDisturbBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 3 and 6 must hold SwitchCompat views and slots 1, 4 and 7 LinearLayouts, or these
        // casts throw ClassCastException.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[1]
                , (AppCompatTextView) bindings[2]
                , (SwitchCompat) bindings[3]
                , (LinearLayout) bindings[4]
                , (AppCompatTextView) bindings[5]
                , (SwitchCompat) bindings[6]
                , (LinearLayout) bindings[7]
        );
        // Assigned after super returns, since a field of this class cannot be set before the
        // superclass constructor runs.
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
            dirtyFlags = 0;
        }
    }
}
