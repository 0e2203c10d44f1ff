/*
 * Abstract data binding base for a layout holding an app bar, a toolbar and a frame. Its
 * constructor forwards the binding component, root view and observed-field count to
 * ViewDataBinding.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarFrameBinding extends ViewDataBinding {

    protected AppBarFrameBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppBarLayout appbar
        , FrameLayout frame
        , Toolbar toolbar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
