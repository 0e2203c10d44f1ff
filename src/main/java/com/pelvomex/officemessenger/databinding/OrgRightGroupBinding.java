/*
 * Declares the views of an organisation group row as public final fields set once by the protected
 * constructor: fold button and icon, check icon, avatar, name and root container. Instances are
 * created by inflating item_org_right_group through the static inflate methods. The three-argument
 * form supplies the library's default binding component to the deprecated four-argument form.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

/**
 * Base binding for item_org_right_group: fold button and arrow, check icon, avatar and name.
 */
public abstract class OrgRightGroupBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView avatarImage;
    @NonNull
    public final AppCompatImageView foldIcon;
    @NonNull
    public final AppCompatImageView checkIcon;
    @NonNull
    public final FrameLayout foldButton;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final AppCompatTextView nameText;
    /**
     * Parameter order (foldButton, avatarImage, foldIcon, checkIcon, rootLayout, nameText) differs
     * from the field declaration order. A subclass must follow this order; the three
     * AppCompatImageView arguments would silently swap if misordered.
     */
    protected OrgRightGroupBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout foldButton
        , AppCompatImageView avatarImage
        , AppCompatImageView foldIcon
        , AppCompatImageView checkIcon
        , ConstraintLayout rootLayout
        , AppCompatTextView nameText
    ) {
        // The superclass constructor runs before any field assignment, as Java requires for this
        // call.
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarImage = avatarImage;
        this.foldIcon = foldIcon;
        this.checkIcon = checkIcon;
        this.foldButton = foldButton;
        this.rootLayout = rootLayout;
        this.nameText = nameText;
    }
    @NonNull
    public static OrgRightGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Both overloads end in the same inflateInternal call, so results are identical apart from
        // the component passed.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
     */
    @Deprecated
    @NonNull
    public static OrgRightGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflates item_org_right_group and casts the result; a binding of another type for that
        // layout would throw ClassCastException here.
        return (OrgRightGroupBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_org_right_group, root, attachToRoot, bindingComponent);
    }
}
