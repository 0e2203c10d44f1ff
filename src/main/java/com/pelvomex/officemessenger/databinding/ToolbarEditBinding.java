/*
 * Abstract holder for an app bar with an edit field and toolbar. The constructor takes all three
 * views but exposes only editText as a public field; appBar and toolbar are dropped after
 * construction.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

public abstract class ToolbarEditBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatEditText editText;
    protected ToolbarEditBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppBarLayout appBar
        , AppCompatEditText editText
        , Toolbar toolbar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        // The only view reference this class keeps.
        this.editText = editText;
    }
}
