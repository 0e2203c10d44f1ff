/*
 * Finds the ten views of item_org_right_user and fills ItemOrgRightUserBinding with them, using
 * the root FrameLayout as rootFrame. mapBindings returns slot 0 for the root and slots 1 to 9 for
 * the ids listed in the static block. The constructor reorders these into the superclass's
 * parameters, stores this binding on the root and schedules the first rebind. No variable or
 * observable is bound, so later passes only clear the dirty flag.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.pelvomex.officemessenger.R;

/**
 * Binds item_org_right_user to ItemOrgRightUserBinding.
 */
public class ItemOrgRightUserBinding2 extends ItemOrgRightUserBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot numbers here follow the layout ids, while the constructor call below reorders them.
    // mapBindings is asked for 10 slots: the root plus nine ids.
    sViewsWithIds.put(R.id.contentLayout, 1);
    sViewsWithIds.put(R.id.avatarView, 2);
    sViewsWithIds.put(R.id.ivProfile, 3);
    sViewsWithIds.put(R.id.ivProfileLogout, 4);
    sViewsWithIds.put(R.id.ivState, 5);
    sViewsWithIds.put(R.id.nameText, 6);
    sViewsWithIds.put(R.id.subtitleText, 7);
    sViewsWithIds.put(R.id.statusText, 8);
    sViewsWithIds.put(R.id.timeText, 9);
  }

  private long mDirtyFlags = -1;

  public ItemOrgRightUserBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private ItemOrgRightUserBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // For example, nameText sits in slot 6 and is the sixth view argument. statusText (slot 8)
    // comes before subtitleText (slot 7), and rootFrame, in slot 0, is passed seventh.
    super(bindingComponent, root, 0
        , (AppCompatImageView) bindings[2]
        , (LinearLayout) bindings[1]
        , (AppCompatImageView) bindings[3]
        , (AppCompatImageView) bindings[4]
        , (AppCompatImageView) bindings[5]
        , (AppCompatTextView) bindings[6]
        , (FrameLayout) bindings[0]
        , (AppCompatTextView) bindings[8]
        , (AppCompatTextView) bindings[7]
        , (AppCompatTextView) bindings[9]);
    this.rootFrame.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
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
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
