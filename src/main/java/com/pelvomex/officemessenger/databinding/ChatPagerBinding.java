/*
 * Abstract binding for an image pager screen that keeps a left image, a download image and a
 * ViewPagerFixed as public final fields, set once in the constructor.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.ui.main.chat.ViewPagerFixed;

public abstract class ChatPagerBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView leftImage;
    @NonNull
    public final AppCompatImageView ivDownload;
    @NonNull
    public final ViewPagerFixed viewPager;

    /**
     * Subclasses pass the views already cast from their bindings array; the count goes straight to
     * ViewDataBinding.
     */
    protected ChatPagerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppCompatImageView leftImage
        , AppCompatImageView ivDownload
        , ViewPagerFixed viewPager
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leftImage = leftImage;
        this.ivDownload = ivDownload;
        this.viewPager = viewPager;
    }
}
