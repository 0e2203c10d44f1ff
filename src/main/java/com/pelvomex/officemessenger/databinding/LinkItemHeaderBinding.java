/*
 * Abstract binding for the link list header layout. It keeps the header's LinearLayout as a final
 * field and offers inflate methods that build it from layout_link_item_header.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

public abstract class LinkItemHeaderBinding extends ViewDataBinding {
    @NonNull public final LinearLayout headerLayout;

    protected LinkItemHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout headerLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerLayout = headerLayout;
    }
    /**
     * Convenience overload that supplies DataBindingUtil's default binding component.
     */
    @NonNull
    public static LinkItemHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates layout_link_item_header through ViewDataBinding.inflateInternal, adding the view to
     * root only when attachToRoot is true.
     */
    @NonNull
    @Deprecated
    public static LinkItemHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<LinkItemHeaderBinding>inflateInternal(inflater, R.layout.layout_link_item_header, root, attachToRoot, bindingComponent);
    }
}
