/*
 * Turns layout_popupview_emoticon's mapped views into an EmoticonBinding and keeps the
 * LinearLayout root in its own field. Construction runs mapBindings over the tree, passes slots 1
 * to 4 up, clears the root tag, links the root to this binding and marks it dirty. The dirty flag
 * then drives the library's rebind cycle: invalidateAll sets it and schedules a pass,
 * hasPendingBindings reports it, and executeBindings only clears it, since there are no variables
 * to write.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvomex.officemessenger.R;

/**
 * Binds layout_popupview_emoticon, which has no variables: it only hands the views to EmoticonBinding.
 */
public class EmoticonBindingImpl extends EmoticonBinding {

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
     * -1 sets every bit, so the binding reads as pending even before the constructor's
     * invalidateAll narrows it to bit 0.
     */
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root; the ids fill slots 1 to 4.
        sViewsWithIds.put(R.id.viewPager, 1);
        sViewsWithIds.put(R.id.bookmark, 2);
        sViewsWithIds.put(R.id.iconScroll, 3);
        sViewsWithIds.put(R.id.iconLayout, 4);
    }

    public EmoticonBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots: the root in slot 0 plus the four ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private EmoticonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ViewPager2) bindings[1]
                , (AppCompatImageView) bindings[2]
                , (HorizontalScrollView) bindings[3]
                , (LinearLayout) bindings[4]
        );
        this.rootView = (LinearLayout) bindings[0];
        // mapBindings has already used the root's tag to find the views; clearing it comes before
        // setRootTag stores the binding link.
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
        // With a local field count of 0 no observable is registered, so no change is ever
        // reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
