/*
 * Concrete binding for activity_message_view_header that combines the public view fields, the slot
 * mapping and the static inflate and bind entry points in one class. The public constructor takes
 * an array of root views and lets the library map them into fourteen slots: the tagged root plus
 * thirteen views with ids. It then copies each slot into its field. ActivityMessageViewBindingImpl
 * uses this layout as an include, and like that class it binds no expressions, so the flag methods
 * only record whether a rebind was requested.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Header of the message view (activity_message_view_header): sender, bookmark, date, recipients
 * and reservation row. The mapper builds it from a View[] (one root here).
 */
public class ActivityMessageViewHeaderBinding extends ViewDataBinding {

  @NonNull
  public final AppCompatTextView tvSenderName;

  @NonNull
  public final LinearLayout llBookMark;

  @NonNull
  public final AppCompatImageButton ibBookMark;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final AppCompatTextView tvReceiveMember;

  @NonNull
  public final AppCompatTextView tvReceiveMemberCount;

  @NonNull
  public final LinearLayout llReferMember;

  @NonNull
  public final AppCompatTextView tvReferMember;

  @NonNull
  public final AppCompatTextView tvReferMemberCount;

  @NonNull
  public final LinearLayout llHiddenReferMember;

  @NonNull
  public final AppCompatTextView tvHiddenReferMember;

  @NonNull
  public final AppCompatTextView tvHiddenReferMemberCount;

  @NonNull
  public final LinearLayout llReserveInfo;

  /**
   * Null because the header contains no includes of its own, so every slot holds a plain view.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Thirteen ids map to slots 1 to 13. Slot 0 is the root LinearLayout, found by its tag.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tvSenderName, 1);
    sViewsWithIds.put(R.id.llBookMark, 2);
    sViewsWithIds.put(R.id.ibBookMark, 3);
    sViewsWithIds.put(R.id.tvDate, 4);
    sViewsWithIds.put(R.id.tvReceiveMember, 5);
    sViewsWithIds.put(R.id.tvReceiveMemberCount, 6);
    sViewsWithIds.put(R.id.llReferMember, 7);
    sViewsWithIds.put(R.id.tvReferMember, 8);
    sViewsWithIds.put(R.id.tvReferMemberCount, 9);
    sViewsWithIds.put(R.id.llHiddenReferMember, 10);
    sViewsWithIds.put(R.id.tvHiddenReferMember, 11);
    sViewsWithIds.put(R.id.tvHiddenReferMemberCount, 12);
    sViewsWithIds.put(R.id.llReserveInfo, 13);
  }

  @NonNull
  private final LinearLayout mboundView0;

  /**
   * Holds -1 until the constructor's invalidateAll sets it to 1, and executeBindings clears it to
   * 0.
   */
  private long mDirtyFlags = -1;

  /**
   * Passes root[0] to the superclass as the root view, while mapBindings scans every view in the
   * array. The count 14 is the highest slot, 13, plus one.
   */
  public ActivityMessageViewHeaderBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View[] root) {
    this(bindingComponent, root[0], mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }

  /**
   * Passes 0 as the local field count, so no observers exist and onFieldChange has nothing to
   * react to.
   */
  private ActivityMessageViewHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    // Each field reads the slot its id was given in sViewsWithIds; for example, tvDate reads slot
    // 4. A cast fails if the layout changes that view's class.
    this.tvSenderName = (AppCompatTextView) bindings[1];
    this.llBookMark = (LinearLayout) bindings[2];
    this.ibBookMark = (AppCompatImageButton) bindings[3];
    this.tvDate = (AppCompatTextView) bindings[4];
    this.tvReceiveMember = (AppCompatTextView) bindings[5];
    this.tvReceiveMemberCount = (AppCompatTextView) bindings[6];
    this.llReferMember = (LinearLayout) bindings[7];
    this.tvReferMember = (AppCompatTextView) bindings[8];
    this.tvReferMemberCount = (AppCompatTextView) bindings[9];
    this.llHiddenReferMember = (LinearLayout) bindings[10];
    this.tvHiddenReferMember = (AppCompatTextView) bindings[11];
    this.tvHiddenReferMemberCount = (AppCompatTextView) bindings[12];
    this.llReserveInfo = (LinearLayout) bindings[13];
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Stores this binding on the root so bind and DataBindingUtil return it instead of creating a
    // second binding.
    setRootTag(root);
    // Schedules the first rebind, which only clears the flag.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    // When the header is contained in another binding, requestRebind defers to that container
    // rather than scheduling its own frame.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Accepts any id without storing anything.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Never requests a rebind, because no observable fields are registered.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Only clears the flag, since there are no expressions to evaluate.
      mDirtyFlags = 0;
    }
  }

  /**
   * Lets the header be inflated on its own, outside activity_message_view. attachToRoot decides
   * whether root receives the new view as a child.
   */
  @NonNull
  public static ActivityMessageViewHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<ActivityMessageViewHeaderBinding>inflateInternal(inflater, R.layout.activity_message_view_header, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates detached, with no parent to supply layout parameters.
   */
  @NonNull
  public static ActivityMessageViewHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<ActivityMessageViewHeaderBinding>inflateInternal(inflater, R.layout.activity_message_view_header, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Attaches to an already inflated header view, reusing a binding that setRootTag stored there if
   * one exists.
   */
  public static ActivityMessageViewHeaderBinding bind(@NonNull View view) {
    return (ActivityMessageViewHeaderBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_message_view_header);
  }
}
