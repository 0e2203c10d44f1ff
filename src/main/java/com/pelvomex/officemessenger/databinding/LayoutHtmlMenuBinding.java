/*
 * Concrete binding for layout_html_menu, handing HtmlMenuBinding the editor-menu container and
 * eleven image buttons. mapBindings fills a thirteen-slot array: slot 0 is the root and slots 1 to
 * 12 follow sViewsWithIds, so the count 13 must grow with any new id. The private constructor
 * passes slot 12 first, then slots 1 to 11, so the argument order differs from the slot order. The
 * root itself is not handed on; its tag is only cleared. With no variables, binding reduces to
 * setting and clearing dirtyFlags.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Binds layout_html_menu, which has no variables: it only hands the views to HtmlMenuBinding.
 */
public class LayoutHtmlMenuBinding extends HtmlMenuBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root; the ids fill slots 1 to 12 (the format buttons sit in llEditorMenu).
        sViewsWithIds.put(R.id.ibActionEmoticon, 1);
        sViewsWithIds.put(R.id.ibActionEditor, 2);
        sViewsWithIds.put(R.id.ibActionBold, 3);
        sViewsWithIds.put(R.id.ibActionItalic, 4);
        sViewsWithIds.put(R.id.ibActionUnderline, 5);
        sViewsWithIds.put(R.id.ibActionStrikethrough, 6);
        sViewsWithIds.put(R.id.ibActionFontSizeUp, 7);
        sViewsWithIds.put(R.id.ibActionFontSizeDown, 8);
        sViewsWithIds.put(R.id.ibActionTxtColor, 9);
        sViewsWithIds.put(R.id.ibActionInsertLink, 10);
        sViewsWithIds.put(R.id.ibActionDefault, 11);
        sViewsWithIds.put(R.id.llEditorMenu, 12);
    }

    public LayoutHtmlMenuBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private LayoutHtmlMenuBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 12 is cast to LinearLayout and slots 1 to 11 to AppCompatImageButton; moving a slot
        // into a position of the other type makes its cast throw ClassCastException.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[12]
                , (AppCompatImageButton) bindings[1]
                , (AppCompatImageButton) bindings[2]
                , (AppCompatImageButton) bindings[3]
                , (AppCompatImageButton) bindings[4]
                , (AppCompatImageButton) bindings[5]
                , (AppCompatImageButton) bindings[6]
                , (AppCompatImageButton) bindings[7]
                , (AppCompatImageButton) bindings[8]
                , (AppCompatImageButton) bindings[9]
                , (AppCompatImageButton) bindings[10]
                , (AppCompatImageButton) bindings[11]
        );
        ((LinearLayout) bindings[0]).setTag(null);
        // Records this binding on the root so the binding for this view can later be looked up
        // from it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Value 1 marks the single dirty bit; requestRebind then schedules executeBindings,
            // which clears it.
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
