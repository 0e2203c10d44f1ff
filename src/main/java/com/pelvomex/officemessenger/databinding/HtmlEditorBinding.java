/*
 * Concrete binding for the HTML editor screen: a coordinator root with an app bar, toolbar, rich
 * editor and a content layout that holds an included HTML menu. It maps six slots, passes the
 * views to RichEditorBinding2 and links the menu as a contained binding. Bit 0x1 marks a change of
 * the menu binding and 0x2 a full refresh. Invalidation, pending checks, the lifecycle owner and
 * execution all reach the menu binding too.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.appbar.AppBarLayout;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ui.MyRichEditor;

public class HtmlEditorBinding extends RichEditorBinding2 {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final CoordinatorLayout mboundView0;

    private long mDirtyFlags = -1L;

    static {
        // Slot 1, the content layout, holds layout_html_menu placed at slot 2, which reaches the
        // superclass as htmlMenuBinding.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(1, new String[]{"layout_html_menu"}, new int[]{2}, new int[]{R.layout.layout_html_menu});
        // The app bar, toolbar and editor sit at slots 3 to 5, so with the root and the include
        // the array needs six entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.etContents, 5);
    }

    public HtmlEditorBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private HtmlEditorBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, the menu binding, handled as localFieldId 0 in onFieldChange.
        super(bindingComponent, root, 1
                , (AppBarLayout) bindings[3]
                , (MyRichEditor) bindings[5]
                , (HtmlMenuBinding) bindings[2]
                , (LinearLayout) bindings[1]
                , (Toolbar) bindings[4]
        );
        // Makes this binding the menu binding's container, so the menu takes part in this
        // binding's update cycle.
        setContainedBinding(htmlMenuBinding);
        this.contentLayout.setTag(null);
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x2 sits above the menu's bit 0x1 and marks everything dirty.
                mDirtyFlags = 0x2L;
        }
        htmlMenuBinding.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work inside the menu also counts as pending for this screen.
        if (htmlMenuBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included menu gets the same lifecycle owner as the screen.
        htmlMenuBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onHtmlMenuChanged((HtmlMenuBinding) object, fieldId);
        }
        return false;
    }

    private boolean onHtmlMenuChanged(HtmlMenuBinding HtmlMenu, int fieldId) {
        switch (fieldId) {
            // field id 0: the whole included binding changed
            case 0: {
                synchronized(this) {
                        // Records the menu change and returns true so a rebind is scheduled; other
                        // fieldIds fall through to false.
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Flushes the menu's pending bindings after this binding's own flags are cleared.
        executeBindingsOn(htmlMenuBinding);
    }
}
