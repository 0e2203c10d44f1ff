/*
 * Lightweight reference to a folder by key and parent key, with a selection flag and a long sort
 * order. It declares no constructor, so a new instance is unselected and its keys and order all
 * start at 0.
 */
package com.pelvomex.officemessenger.projectlib.member;

public class FolderRef {

	private long key = 0;
	private long parentKey = 0;
	private boolean selected = false;
	private long sortOrder = 0;

	public long getParentKey() {
		return parentKey;
	}

	public long getKey() {
		return key;
	}

	public long getSortOrder() {
		return sortOrder;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setParentKey(long nParentFolderKey) {
		this.parentKey = nParentFolderKey;
	}

	public void setKey(long nFileFolderKey) {
		this.key = nFileFolderKey;
	}

	public void setSelected(boolean bCheck) {
		this.selected = bCheck;
	}

	public void setSortOrder(long sortOrder) {
		this.sortOrder = sortOrder;
	}
}
