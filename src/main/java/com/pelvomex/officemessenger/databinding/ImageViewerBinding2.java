/*
 * Concrete binding for the image viewer layout with a pager and two image views. The static table
 * maps three view ids to slots 1 to 3 of a four-slot array, whose slot 0 is the root
 * RelativeLayout. The public constructor fills that array with mapBindings, and the private
 * constructor hands the slots to ChatPagerBinding. No variables or observed fields exist, so a
 * rebind only clears the dirty flag.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

public class ImageViewerBinding2 extends ChatPagerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot numbers here fix the casts in the private constructor. For example, vp_chat_Image
        // lands in slot 1 and is cast to ViewPagerFixed.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.vp_chat_Image, 1);
        sViewsWithIds.put(R.id.iv_close, 2);
        sViewsWithIds.put(R.id.iv_download, 3);
    }

    @NonNull
    private final RelativeLayout rootLayout;

    /**
     * Starts with every bit set, so a pending rebind is reported even before the constructor's
     * invalidateAll lowers it to 1.
     */
    private long dirtyFlags = -1;

    public ImageViewerBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 4 covers the root in slot 0 plus the three mapped ids; a smaller count
        // would leave no room for slot 3.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ImageViewerBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in ChatPagerBinding's parameter order: slot 2, slot 3, then the pager
        // from slot 1. This is not the order of the table.
        super(bindingComponent, root, 0
                , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
                , (com.pelvomex.officemessenger.ui.main.chat.ViewPagerFixed) bindings[1]
        );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag mapBindings read to locate the root layout. setRootTag then attaches this
        // binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any variable id is reported as set and nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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

    /**
     * With no bound expressions, executing bindings only resets the flag, which makes
     * hasPendingBindings return false until invalidateAll runs again.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
