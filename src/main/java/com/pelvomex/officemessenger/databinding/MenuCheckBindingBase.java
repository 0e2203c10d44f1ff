/*
 * Typed holder for the status picker: twelve final fields, a LinearLayout row and an
 * AppCompatRadioButton for each of six statuses, set once by the constructor from views that a
 * subclass such as MenuCheckBinding finds. The static inflate and bind methods are the entry
 * points. Each goes through ViewDataBinding with dialog_user_status and DataBindingUtil's default
 * binding component, and casts the resulting binding back to this type.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Status picker: one row with a radio button for each user status.
 */
public abstract class MenuCheckBindingBase extends ViewDataBinding {
  @NonNull
  public final AppCompatRadioButton conferenceRadio;

  @NonNull
  public final LinearLayout conferenceRow;

  @NonNull
  public final AppCompatRadioButton homeRadio;

  @NonNull
  public final LinearLayout homeRow;

  @NonNull
  public final AppCompatRadioButton leaveRadio;

  @NonNull
  public final LinearLayout leaveRow;

  @NonNull
  public final AppCompatRadioButton onlineRadio;

  @NonNull
  public final LinearLayout onlineRow;

  @NonNull
  public final AppCompatRadioButton outsideRadio;

  @NonNull
  public final LinearLayout outsideRow;

  @NonNull
  public final AppCompatRadioButton taskRadio;

  @NonNull
  public final LinearLayout taskRow;

  /**
   * Parameters run alphabetically by field name, not in layout order; a subclass must pass each
   * view to its matching parameter. _localFieldCount is the number of observable fields the
   * subclass tracks, which MenuCheckBinding sets to 0.
   */
  protected MenuCheckBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatRadioButton conferenceRadio,
      LinearLayout conferenceRow,
      AppCompatRadioButton homeRadio,
      LinearLayout homeRow,
      AppCompatRadioButton leaveRadio,
      LinearLayout leaveRow,
      AppCompatRadioButton onlineRadio,
      LinearLayout onlineRow,
      AppCompatRadioButton outsideRadio,
      LinearLayout outsideRow,
      AppCompatRadioButton taskRadio,
      LinearLayout taskRow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.conferenceRadio = conferenceRadio;
    this.conferenceRow = conferenceRow;
    this.homeRadio = homeRadio;
    this.homeRow = homeRow;
    this.leaveRadio = leaveRadio;
    this.leaveRow = leaveRow;
    this.onlineRadio = onlineRadio;
    this.onlineRow = onlineRow;
    this.outsideRadio = outsideRadio;
    this.outsideRow = outsideRow;
    this.taskRadio = taskRadio;
    this.taskRow = taskRow;
  }

  @NonNull
  public static MenuCheckBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Inflates dialog_user_status and adds it to root only when attachToRoot is true; with false,
    // root only supplies layout params.
    return ViewDataBinding.<MenuCheckBindingBase>inflateInternal(inflater, R.layout.dialog_user_status, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MenuCheckBindingBase inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attach, so the root's layout_
    // attributes have no parent to apply to.
    return ViewDataBinding.<MenuCheckBindingBase>inflateInternal(inflater, R.layout.dialog_user_status, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static MenuCheckBindingBase bind(@NonNull View view) {
    // Binds a view that is already inflated; the cast throws ClassCastException if the binding
    // found for that layout is of another type.
    return (MenuCheckBindingBase) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_user_status);
  }
}
