/*
 * Binds a group-member row to its parent binding's fields: a profile image, group, name, rank and
 * role texts, and a trailing line view. setVariable accepts only variable id 1 and passes it to
 * setMember; every other id returns false. The dirty flag is set by invalidateAll, read by
 * hasPendingBindings and cleared by executeBindings, each under the instance lock.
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
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;
import com.pelvomex.officemessenger.projectlib.ui.SquircleView;

public class GroupMemberBindingImpl extends GroupMemberBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivProfile, 1);
        sViewsWithIds.put(R.id.tvGroup, 2);
        sViewsWithIds.put(R.id.tvName, 3);
        sViewsWithIds.put(R.id.tvRank, 4);
        sViewsWithIds.put(R.id.tvRole, 5);
        sViewsWithIds.put(R.id.llLineLast, 6);
    }

    public GroupMemberBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root plus the six registered ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }

    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returning inside the synchronized block reads the flag under the same lock that
            // writers use.
            return this.dirtyFlags != 0L;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Sets bit 0x2; any nonzero value reads as pending in hasPendingBindings.
            this.dirtyFlags = 2L;
        }

        this.requestRebind();
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 1 is the only variable id recognised. The object is cast to OrganizationMemberData2,
        // so a value of another type throws ClassCastException, while null passes the cast.
        if (1 == variableId) {
            this.setMember((OrganizationMemberData2) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    private GroupMemberBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the LinearLayout root, and slot 6 (llLineLast) is passed as a plain View.
        super(bindingComponent, root, 0, (SquircleView) bindings[1], (LinearLayout) bindings[0], (View) bindings[6], (AppCompatTextView) bindings[2], (AppCompatTextView) bindings[3], (AppCompatTextView) bindings[4], (AppCompatTextView) bindings[5]);
        this.root.setTag((Object) null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void setMember(@Nullable OrganizationMemberData2 item) {
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
