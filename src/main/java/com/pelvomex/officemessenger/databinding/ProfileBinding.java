/*
 * Abstract view holder for the layout_link_header layout. The constructor stores a profile
 * squircle image, five text views, a data icon and an edit button as final public fields. The
 * static inflate methods build a concrete binding for that layout through
 * ViewDataBinding.inflateInternal. The three-argument form only adds the default binding component
 * and forwards to the four-argument form, so both paths end in the same inflateInternal call.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ui.SquircleView;

/**
 * Holds the views of layout_link_header.
 */
public abstract class ProfileBinding extends ViewDataBinding {
  @NonNull
  public final SquircleView profileImage;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatTextView rankText;

  @NonNull
  public final AppCompatTextView roleText;

  @NonNull
  public final AppCompatTextView groupText;

  @NonNull
  public final AppCompatImageView dataIcon;

  @NonNull
  public final AppCompatTextView dataText;

  @NonNull
  public final AppCompatImageView editButton;

  protected ProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SquircleView profileImage,
      AppCompatTextView nameText,
      AppCompatTextView rankText,
      AppCompatTextView roleText,
      AppCompatTextView groupText,
      AppCompatImageView dataIcon,
      AppCompatTextView dataText,
      AppCompatImageView editButton) {
    // The base class must be constructed before the view fields are set; it keeps the binding
    // component, the root view and the number of observable fields the concrete subclass declares.
    super(_bindingComponent, _root, _localFieldCount);
    this.profileImage = profileImage;
    this.nameText = nameText;
    this.rankText = rankText;
    this.roleText = roleText;
    this.groupText = groupText;
    this.dataIcon = dataIcon;
    this.dataText = dataText;
    this.editButton = editButton;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component may be null. Use the three-argument form instead.
   */
  @NonNull
  @Deprecated
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.layout_link_header and returns the binding the data-binding mapper creates
    // for it; with attachToRoot true the inflated root is added to root, and the cast to
    // ProfileBinding holds only because the mapper's binding for this layout extends this class.
    return ViewDataBinding.<ProfileBinding>inflateInternal(inflater, R.layout.layout_link_header, root, attachToRoot, component);
  }
}
