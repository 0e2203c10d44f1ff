/*
 * Holds the single date text view of layout_list_date and builds instances by inflating that
 * layout. The three-argument inflate passes the library's default binding component to the
 * four-argument form. That form inflates the layout resource and casts the result to this type.
 * The cast succeeds only if the binding the library creates for that layout extends this class.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

public abstract class DateListBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatTextView dateText;
    protected DateListBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppCompatTextView dateText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dateText = dateText;
    }
    @NonNull
    public static DateListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
     */
    @Deprecated
    @NonNull
    public static DateListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // When attachToRoot is true, the inflated view is added to root, so root must then be
        // non-null; with false, root only supplies layout parameters.
        return (DateListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.layout_list_date, root, attachToRoot, bindingComponent);
    }
}
