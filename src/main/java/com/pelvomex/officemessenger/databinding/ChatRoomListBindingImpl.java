/*
 * Concrete binding for the chat-room list row. It locates the root and the ten id-bearing views
 * through mapBindings and hands them to the abstract parent in the order that class's constructor
 * expects. Nothing is data-bound, so the only state is a dirty flag that invalidateAll sets,
 * hasPendingBindings reads and executeBindings clears, each under the instance lock.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ui.SquircleView;

public class ChatRoomListBindingImpl extends ChatRoomListBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;

		// Values are array slots, not ids, and the constructor reads the same slots; for example
		// R.id.ivAlarm maps to 8, and slot 8 becomes the alarmIcon argument.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.ivCheck, 1);
		sViewsWithIds.put(R.id.ivProfile, 2);
		sViewsWithIds.put(R.id.ivProfileSecret, 3);
		sViewsWithIds.put(R.id.tvName, 4);
		sViewsWithIds.put(R.id.tv_member_count, 5);
		sViewsWithIds.put(R.id.ivEmoticon, 6);
		sViewsWithIds.put(R.id.tvChat, 7);
		sViewsWithIds.put(R.id.ivAlarm, 8);
		sViewsWithIds.put(R.id.tvDate, 9);
		sViewsWithIds.put(R.id.tvUnread, 10);
	}

	private long dirtyFlags = -1L;

	public ChatRoomListBindingImpl(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view) {
		// 11 slots: the root at index 0 plus the ten mapped views.
		this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 11, sIncludes, sViewsWithIds));
	}

	@Override
	protected void executeBindings() {
		synchronized(this) {
			dirtyFlags = 0L;
		}
	}

	public boolean hasPendingBindings() {
		synchronized (this) {
			if (this.dirtyFlags != 0L) {
				return true;
			}
		}
		return false;
	}

	public void invalidateAll() {
		synchronized(this) {
			dirtyFlags = 1L;
		}

		requestRebind();
	}

	private ChatRoomListBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] objects) {
		// Arguments follow the parent constructor's parameter order rather than slot order, so
		// changing either side without the other would cast views into the wrong fields.
		super(dataBindingComponent, view, 0
				, (AppCompatImageView) objects[8]
				, (AppCompatCheckBox) objects[1]
				, (AppCompatImageView) objects[6]
				, (SquircleView) objects[2]
				, (SquircleView) objects[3]
				, (LinearLayout) objects[0]
				, (AppCompatTextView) objects[7]
				, (AppCompatTextView) objects[9]
				, (AppCompatTextView) objects[5]
				, (AppCompatTextView) objects[4]
				, (AppCompatTextView) objects[10]
		);

		this.root.setTag(null);
		setRootTag(view);

		invalidateAll();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	/**
	 * Returns true for any id, though no variable is kept.
	 */
	public boolean setVariable(int variableId, @Nullable Object variable) {
		return true;
	}

}
