/*
 * Binds a FileView model to a file-list row: the row's views are resolved once, then the model's
 * file name is copied into tvSubmit whenever the model is replaced or the binding is invalidated.
 * setModel, or setVariable with id 1, stores the model, marks dirty bit 0x1 and requests a rebind,
 * while invalidateAll sets bit 0x2. executeBindings later takes and clears the flags under the
 * instance lock and writes the text only if either bit is set. The synchronized blocks keep a mark
 * made between reading and clearing the flags from being lost.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.file.FileView;

public class FileItemBinding2 extends ContactSelectBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Maps each view id to its slot in the bindings array. Slot 0 is the root and slot 1 is the
    // file-name view, which has no id here and is located by its binding tag, so numbering starts
    // at 2.
    sViewsWithIds.put(R.id.ivIcon, 2);
    sViewsWithIds.put(R.id.tvFileSize, 3);
    sViewsWithIds.put(R.id.tvDateTitle, 4);
    sViewsWithIds.put(R.id.tvDate, 5);
    sViewsWithIds.put(R.id.tvError, 6);
    sViewsWithIds.put(R.id.btnOpen, 7);
    sViewsWithIds.put(R.id.btnDown, 8);
    sViewsWithIds.put(R.id.btnForward, 9);
    sViewsWithIds.put(R.id.recycle_user, 10);
  }

  /**
   * Overwritten with 2 by the constructor's invalidateAll, so the first executeBindings writes the
   * text even if no model was ever set.
   */
  private long mDirtyFlags = -1;

  public FileItemBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  @Override
  public void setModel(@Nullable FileView model) {
    this.model = model;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    final FileView model = this.model;
    java.lang.String modelFileNameJavaLangString = null;

    // 0x3 covers both the model bit and the invalidate-all bit. For example, after only setModel
    // the flags are 0x1, and 0x1 & 0x3 is non-zero, so the name is read.
    if ((dirtyFlags & 0x3L) != 0) {
        // With a null model the text is set to null, which clears the view instead of leaving an
        // old file name.
        if (model != null) {
          modelFileNameJavaLangString = model.getFileName();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      TextViewBindingAdapter.setText(this.tvSubmit, modelFileNameJavaLangString);
    }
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
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 2;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Id 1 is the model variable; any other id is reported as not handled. A value for id 1 that
    // is not a FileView fails the cast.
    if (1 == variableId) {
      setModel((FileView) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  private FileItemBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the superclass parameter order, not slot order. The root LinearLayout in
    // slot 0 becomes llFooter, and slot 1 becomes tvSubmit.
    super(bindingComponent, root, 0
        , (AppCompatButton) bindings[8]
        , (AppCompatButton) bindings[9]
        , (AppCompatButton) bindings[7]
        , (AppCompatImageView) bindings[2]
        , (RecyclerView) bindings[10]
        , (AppCompatTextView) bindings[5]
        , (AppCompatTextView) bindings[4]
        , (TextView) bindings[6]
        , (AppCompatTextView) bindings[1]
        , (AppCompatTextView) bindings[3]
        , (LinearLayout) bindings[0]
        );
    // Removes the tags mapBindings used to find these views, then setRootTag links the root view
    // to this binding and invalidateAll schedules the first bind.
    this.tvSubmit.setTag(null);
    this.llFooter.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}
