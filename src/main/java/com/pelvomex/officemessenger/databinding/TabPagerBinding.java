/*
 * Abstract holder for a screen with an app bar, toolbar, tab strip and view pager. The protected
 * constructor accepts all four views but keeps only tabLayout and viewPager as public fields, so
 * callers cannot reach appBar or toolbar through this type.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public abstract class TabPagerBinding extends ViewDataBinding {
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final ViewPager viewPager;
    protected TabPagerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppBarLayout appBar
        , TabLayout tabLayout
        , Toolbar toolbar
        , ViewPager viewPager
    ) {
        // Stores the two retained views after the superclass is initialised; appBar and toolbar
        // are not stored.
        super(_bindingComponent, _root, _localFieldCount);
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }
}
