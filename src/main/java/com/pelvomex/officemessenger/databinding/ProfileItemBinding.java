/*
 * Concrete binding for a contact profile row, mapping eleven ids into slots 1 to 11 of a 12-slot
 * array. The root LinearLayout sits in slot 0. The private constructor passes these views to
 * SearchMemberBinding. One variable id, 1, is recognised and routed to setItem with a ContactItem.
 * Dirty-flag handling has no observed fields, so a rebind only clears the flags.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.ui.main.contacts.ContactItem;

public class ProfileItemBinding extends com.pelvomex.officemessenger.databinding.SearchMemberBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot numbers fix the casts in the constructor. For example, ivProfile and
        // ivProfile_Logout fill slots 2 and 3, both cast to SquircleView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_profile, 1);
        sViewsWithIds.put(R.id.ivProfile, 2);
        sViewsWithIds.put(R.id.ivProfile_Logout, 3);
        sViewsWithIds.put(R.id.ivState, 4);
        sViewsWithIds.put(R.id.tvGroup, 5);
        sViewsWithIds.put(R.id.tvName, 6);
        sViewsWithIds.put(R.id.tvRank, 7);
        sViewsWithIds.put(R.id.tvRole, 8);
        sViewsWithIds.put(R.id.tvState, 9);
        sViewsWithIds.put(R.id.ivCheck, 10);
        sViewsWithIds.put(R.id.llLineLast, 11);
    }

    private long dirtyFlags = -1;

    public ProfileItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots cover the root in slot 0 and the eleven mapped ids in slots 1 to 11.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private ProfileItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow SearchMemberBinding's parameter order, so ivCheck from slot 10 comes
        // first and the root from slot 0 fifth.
        super(bindingComponent, root, 0
                , (androidx.appcompat.widget.AppCompatCheckBox) bindings[10]
                , (com.pelvomex.officemessenger.projectlib.ui.SquircleView) bindings[2]
                , (com.pelvomex.officemessenger.projectlib.ui.SquircleView) bindings[3]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
                , (android.widget.LinearLayout) bindings[0]
                , (android.view.View) bindings[11]
                , (android.widget.RelativeLayout) bindings[1]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
        );
        // rootLayout is inherited and receives the root from slot 0. Its mapping tag is cleared
        // before setRootTag stores this binding on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Id 1 is cast to ContactItem, so passing another type for that id throws
        // ClassCastException. Any other id leaves variableSet false, telling the caller the
        // variable is unknown.
        boolean variableSet = true;
        switch(variableId) {
            case 1 :
                setItem((ContactItem) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setItem(@Nullable ContactItem Item) {
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Uses bit 0x2, not 1, for a full invalidate; any nonzero value makes
            // hasPendingBindings return true until executeBindings clears it.
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is the only work done, because no view reads a bound value here.
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
