/*
 * Abstract binding for the member search item layout, exposing a check box, profile and badge
 * views, an icon image, a root layout and name, title, department and extra texts as final fields.
 * Static inflate methods build a binding from layout_search_member.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ui.SquircleView;

public abstract class SearchMemberBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatCheckBox selectCheck;
    @NonNull
    public final SquircleView profileView;
    @NonNull
    public final SquircleView badgeView;
    @NonNull
    public final AppCompatImageView iconImage;
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final AppCompatTextView nameText;
    @NonNull
    public final AppCompatTextView titleText;
    @NonNull
    public final AppCompatTextView deptText;
    @NonNull
    public final AppCompatTextView extraText;

    /**
     * Some fields take a different name from their argument: btnArrow is stored as iconImage and
     * roleText as extraText, so callers reach those views only under the field names.
     */
    protected SearchMemberBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppCompatCheckBox selectCheck
        , SquircleView profileView
        , SquircleView badgeView
        , AppCompatImageView btnArrow
        , LinearLayout rootLayout
        , View backgroundView
        , RelativeLayout relativeLayout
        , AppCompatTextView nameText
        , AppCompatTextView titleText
        , AppCompatTextView deptText
        , AppCompatTextView roleText
        , AppCompatTextView rankTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.selectCheck = selectCheck;
        this.profileView = profileView;
        this.badgeView = badgeView;
        this.iconImage = btnArrow;
        this.rootLayout = rootLayout;
        this.nameText = nameText;
        this.titleText = titleText;
        this.deptText = deptText;
        this.extraText = roleText;
    }
    /**
     * Supplies DataBindingUtil's default binding component to the full overload.
     */
    @NonNull
    public static SearchMemberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates layout_search_member through ViewDataBinding.inflateInternal, adding the view to
     * root only when attachToRoot is true, and returns the binding created for it.
     */
    @NonNull
    @Deprecated
    public static SearchMemberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<SearchMemberBinding>inflateInternal(inflater, R.layout.layout_search_member, root, attachToRoot, bindingComponent);
    }
}
