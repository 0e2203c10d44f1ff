/*
 * Abstract holder for the message input bar's views: the text field, four icon images, and the
 * input and send containers. A subclass supplies the views through the protected constructor, and
 * each is kept in a public final field for callers. No inflate helper is offered, so instances
 * come only from a concrete subclass.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class InputBarBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatEditText editText;
    @NonNull
    public final LinearLayout inputLayout;
    @NonNull
    public final AppCompatImageView attachImage;
    @NonNull
    public final AppCompatImageView emoticonImage;
    @NonNull
    public final AppCompatImageView cameraImage;
    @NonNull
    public final AppCompatImageView micImage;
    @NonNull
    public final LinearLayout sendLayout;
    @NonNull
    public final AppCompatTextView sendText;
    protected InputBarBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppCompatEditText editText
        , LinearLayout inputLayout
        , AppCompatImageView attachImage
        , AppCompatImageView emoticonImage
        , AppCompatImageView cameraImage
        , AppCompatImageView micImage
        , LinearLayout sendLayout
        , AppCompatTextView sendText
    ) {
        // Calls the superclass first, then stores each argument as given. A subclass that mixes up
        // the several AppCompatImageView arguments would assign the wrong icon, because the types
        // match.
        super(_bindingComponent, _root, _localFieldCount);
        this.editText = editText;
        this.inputLayout = inputLayout;
        this.attachImage = attachImage;
        this.emoticonImage = emoticonImage;
        this.cameraImage = cameraImage;
        this.micImage = micImage;
        this.sendLayout = sendLayout;
        this.sendText = sendText;
    }
}
