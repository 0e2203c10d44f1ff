/*
 * Abstract binding for the organisation drawer item layout, exposing a dot image, group image,
 * squircle profile view, root layout and name, rank and role texts as final fields. Static inflate
 * methods build a binding from item_org_left_drawer, and OrgMemberItemBinding fills these fields
 * from its mapped views.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ui.SquircleView;

public abstract class OrgLeftDrawerItemBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView dotImage;
    @NonNull
    public final AppCompatImageView groupImage;
    @NonNull
    public final SquircleView profileView;
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final AppCompatTextView nameText;
    @NonNull
    public final AppCompatTextView rankText;
    @NonNull
    public final AppCompatTextView roleText;

    /**
     * Each stored field is final, so a binding keeps the same views for its whole life; subclasses
     * pass them already cast from their bindings array.
     */
    protected OrgLeftDrawerItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppCompatCheckBox checkItem
        , AppCompatImageView dotImage
        , AppCompatImageView groupImage
        , SquircleView profileView
        , LinearLayout rootLayout
        , AppCompatTextView nameText
        , AppCompatTextView rankText
        , AppCompatTextView roleText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dotImage = dotImage;
        this.groupImage = groupImage;
        this.profileView = profileView;
        this.rootLayout = rootLayout;
        this.nameText = nameText;
        this.rankText = rankText;
        this.roleText = roleText;
    }
    /**
     * Uses DataBindingUtil's default binding component.
     */
    @NonNull
    public static OrgLeftDrawerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates item_org_left_drawer through ViewDataBinding.inflateInternal and returns the
     * binding created for that layout; this variant takes the component explicitly.
     */
    @NonNull
    @Deprecated
    public static OrgLeftDrawerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<OrgLeftDrawerItemBinding>inflateInternal(inflater, R.layout.item_org_left_drawer, root, attachToRoot, bindingComponent);
    }

}
