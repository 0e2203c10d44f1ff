/*
 * Abstract binding for the dark mode picker layout, exposing three option rows and their check
 * boxes as final fields. Static inflate methods build it from layout_dark_mode_view through
 * ViewDataBinding.inflateInternal, and the shorter one uses the default binding component.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

public abstract class DarkModeViewBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout firstLayout;
    @NonNull
    public final RelativeLayout secondLayout;
    @NonNull
    public final RelativeLayout thirdLayout;
    @NonNull
    public final AppCompatCheckBox firstCheck;
    @NonNull
    public final AppCompatCheckBox secondCheck;
    @NonNull
    public final AppCompatCheckBox thirdCheck;

    /**
     * Stores each row and check box exactly as passed; callers supply them already cast from the
     * inflated layout.
     */
    protected DarkModeViewBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout firstLayout
        , RelativeLayout secondLayout
        , RelativeLayout thirdLayout
        , AppCompatCheckBox firstCheck
        , AppCompatCheckBox secondCheck
        , AppCompatCheckBox thirdCheck
        , AppCompatImageView ivTheme_1
        , AppCompatImageView ivTheme_2
        , AppCompatImageView ivTheme_3
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.firstCheck = firstCheck;
        this.secondCheck = secondCheck;
        this.thirdCheck = thirdCheck;
    }
    /**
     * Uses DataBindingUtil's default binding component and follows LayoutInflater's rules for root
     * and attachToRoot.
     */
    @NonNull
    public static DarkModeViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates R.layout.layout_dark_mode_view and returns the binding the library creates for it;
     * this variant takes the component explicitly.
     */
    @NonNull
    @Deprecated
    public static DarkModeViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<DarkModeViewBinding>inflateInternal(inflater, R.layout.layout_dark_mode_view, root, attachToRoot, bindingComponent);
    }

}
