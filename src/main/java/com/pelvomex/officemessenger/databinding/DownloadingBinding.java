/*
 * Exposes the views of the download dialog layout: progress section, texts and buttons. Instances
 * come from inflating layout_downloding through the static inflate methods. The three-argument
 * form delegates to the four-argument form with the library's default binding component. Callers
 * reach the views through the public final fields, which the constructor sets once and never
 * changes.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

public abstract class DownloadingBinding extends ViewDataBinding {
    @NonNull
    public final Button cancelButton;
    @NonNull
    public final AppCompatButton retryButton;
    @NonNull
    public final AppCompatButton openButton;
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final TextView percentText;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final AppCompatTextView statusText;
    @NonNull
    public final AppCompatTextView sizeText;
    @NonNull
    public final AppCompatButton closeButton;
    @NonNull
    public final AppCompatButton confirmButton;
    @NonNull
    public final AppCompatButton secondaryButton;
    @NonNull
    public final AppCompatTextView fileNameText;
    @NonNull
    public final AppCompatTextView messageText;
    @NonNull
    public final LinearLayout progressLayout;
    /**
     * Subclasses must pass the views in this parameter order, which differs from the field
     * declaration order (for example rootLayout comes fourth here). Each argument is stored
     * unchanged in the field of the same name. Swapping two arguments of the same type, such as
     * two AppCompatButtons, would compile but wire the wrong view to the field.
     */
    protected DownloadingBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button cancelButton
        , AppCompatButton retryButton
        , AppCompatButton openButton
        , LinearLayout rootLayout
        , TextView percentText
        , ProgressBar progressBar
        , AppCompatTextView statusText
        , AppCompatTextView sizeText
        , AppCompatButton closeButton
        , AppCompatButton confirmButton
        , AppCompatButton secondaryButton
        , AppCompatTextView fileNameText
        , AppCompatTextView messageText
        , LinearLayout progressLayout
    ) {
        // The superclass must be initialised first so the root view and local field count are
        // registered before any view fields are assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelButton = cancelButton;
        this.retryButton = retryButton;
        this.openButton = openButton;
        this.rootLayout = rootLayout;
        this.percentText = percentText;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.sizeText = sizeText;
        this.closeButton = closeButton;
        this.confirmButton = confirmButton;
        this.secondaryButton = secondaryButton;
        this.fileNameText = fileNameText;
        this.messageText = messageText;
        this.progressLayout = progressLayout;
    }
    @NonNull
    public static DownloadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the deprecated overload with the default component, so both entry points
        // produce the same binding type for the same layout.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
     */
    @Deprecated
    @NonNull
    public static DownloadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflates layout_downloding and casts the returned ViewDataBinding to this type. A
        // ClassCastException follows if the binding created for that layout is not a
        // DownloadingBinding.
        return (DownloadingBinding)ViewDataBinding.inflateInternal(inflater, R.layout.layout_downloding, root, attachToRoot, bindingComponent);
    }
}
