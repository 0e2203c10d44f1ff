/*
 * Concrete binding for the display mode chooser with three rows: system, light and dark. Each row
 * has a button container, an icon and a checkbox. Nine ids map to slots 1 to 9 of a ten-slot array
 * with the root LinearLayout in slot 0, and the private constructor passes them to
 * DarkModeViewBinding. There are no variables or observed fields, so a rebind only resets the
 * dirty flag.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

public class ViewModeBinding extends DarkModeViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Each row takes three consecutive slots in the order button, icon, checkbox: system uses
        // 1 to 3, light 4 to 6 and dark 7 to 9.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnViewModeSystem, 1);
        sViewsWithIds.put(R.id.ivViewModeSystem, 2);
        sViewsWithIds.put(R.id.chkViewModeSystem, 3);
        sViewsWithIds.put(R.id.btnViewModeLight, 4);
        sViewsWithIds.put(R.id.ivViewModeLight, 5);
        sViewsWithIds.put(R.id.chkViewModeLight, 6);
        sViewsWithIds.put(R.id.btnViewModeDark, 7);
        sViewsWithIds.put(R.id.ivViewModeDark, 8);
        sViewsWithIds.put(R.id.chkViewModeDark, 9);
    }

    @NonNull
    private final LinearLayout rootLayout;

    private long dirtyFlags = -1;

    public ViewModeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots hold the root plus nine mapped views; the count must exceed the highest slot
        // number, 9.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private ViewModeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes the views grouped by type in dark, light, system order. Buttons
        // come from slots 7, 4 and 1, checkboxes from 9, 6 and 3, and icons from 8, 5 and 2.
        // Reordering within a group would compile but swap rows.
        super(bindingComponent, root, 0
                , (android.widget.RelativeLayout) bindings[7]
                , (android.widget.RelativeLayout) bindings[4]
                , (android.widget.RelativeLayout) bindings[1]
                , (androidx.appcompat.widget.AppCompatCheckBox) bindings[9]
                , (androidx.appcompat.widget.AppCompatCheckBox) bindings[6]
                , (androidx.appcompat.widget.AppCompatCheckBox) bindings[3]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the root's mapping tag, then setRootTag records this binding on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every variable id is reported as set and none is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // A full invalidate sets flag 1, which keeps hasPendingBindings true until the next
            // executeBindings.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Resets the flag under the lock shared with invalidateAll and hasPendingBindings; there
        // are no view updates to perform.
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
