/*
 * Abstract binding base for the rich editor screen, keeping the rich editor, the included HTML
 * menu binding and the content layout as final fields set from its constructor.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.pelvomex.officemessenger.projectlib.ui.MyRichEditor;

public abstract class RichEditorBinding2 extends ViewDataBinding {
    @NonNull
    public final MyRichEditor richEditor;
    @NonNull
    public final HtmlMenuBinding htmlMenuBinding;
    @NonNull
    public final LinearLayout contentLayout;

    /**
     * HtmlEditorBinding passes these already cast from its bindings array, with the menu given as
     * the binding of the included layout.
     */
    protected RichEditorBinding2(Object _bindingComponent, View _root, int _localFieldCount
        , AppBarLayout appbar
        , MyRichEditor richEditor
        , HtmlMenuBinding htmlMenuBinding
        , LinearLayout contentLayout
        , Toolbar toolbar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.richEditor = richEditor;
        this.htmlMenuBinding = htmlMenuBinding;
        this.contentLayout = contentLayout;
    }
}
