/*
 * Concrete binding for a layout made of one image button, which is also the root view. Both lookup
 * tables are null because no view besides the root needs a slot. Nothing is data-bound, so only
 * the dirty flag is tracked.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ImageButtonBindingImpl extends ImageButtonBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds = null;
	private long dirtyFlags = -1L;

	public ImageButtonBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		// One slot: the root button at index 0.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
	}

	@Override
	protected void executeBindings() {
		synchronized(this) {
			this.dirtyFlags = 0L;
		}
	}

	public boolean hasPendingBindings() {
		synchronized (this) {
			return this.dirtyFlags != 0L;
		}
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			this.dirtyFlags = 1L;
		}

		this.requestRebind();
	}

	private ImageButtonBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
		super(component, root, 0, (AppCompatImageButton) bindings[0]);

		// The button is the root, so its layout tag is cleared before setRootTag stores this
		// binding on it.
		this.button.setTag((Object)null);
		setRootTag(root);

		this.invalidateAll();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		return true;
	}
}
