/*
 * Folder record with its own key, parent key, text, pinned, locked and hidden flags, date, an item
 * count and three lists of keys for members, readers and admins. The lists are handed out and
 * taken in by reference, so a Folder and its callers share one list object rather than separate
 * copies.
 */
package com.pelvomex.officemessenger.projectlib.member;

import java.util.ArrayList;

public class Folder {
	
	/**
	 * Builds three new empty lists, so a fresh folder's list getters return empty lists, not null,
	 * until a setter replaces them.
	 */
	public Folder() {
		key = 0;
		parentKey = 0;
		text = "";
		pinned = false;
		date = 0;
		count = 0;
		locked = false;
		hidden = false;

		memberKeys = new ArrayList<Long>();
		readerKeys = new ArrayList<Long>();
		adminKeys = new ArrayList<Long>();
	}
	
	private long key = 0;
	private long parentKey = 0;
	
	private String text = "";
	
	private boolean pinned = false;
	
	private long date = 0;

	private ArrayList<Long> memberKeys = new ArrayList<Long>();
	private ArrayList<Long> readerKeys = new ArrayList<Long>();
	private ArrayList<Long> adminKeys = new ArrayList<Long>();
	private boolean locked = false;
	private int count = 0;
	private boolean hidden = false;

	public String getText() {
		return text;
	}

	/**
	 * Returns the live list; adding or removing keys through it changes this folder's admin keys.
	 */
	public ArrayList<Long> getAdminKeys() {
		return adminKeys;
	}

	public long getParentKey() {
		return parentKey;
	}

	public long getKey() {
		return key;
	}

	/**
	 * The same live-list sharing applies here and to getReaderKeys.
	 */
	public ArrayList<Long> getMemberKeys() {
		return memberKeys;
	}

	public ArrayList<Long> getReaderKeys() {
		return readerKeys;
	}
	
	public long getDate() {
		return date;
	}
	
	public int getCount() {
		return count;
	}
	
	public boolean isPinned() { 
		return this.pinned;
	}
	
	public boolean isLocked() {
		return locked;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setPinned(boolean bPin) {
		this.pinned = bPin;
	}

	public void setLocked(boolean isLocked) {
		this.locked = isLocked;
	}

	public void setText(String _text) {
		this.text = _text;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list show up in
	 * this folder; passing null makes getAdminKeys return null.
	 */
	public void setAdminKeys(ArrayList<Long> arrKeys) {
		this.adminKeys = arrKeys;
	}

	public void setHidden(boolean hide) {
		this.hidden = hide;
	}

	public void setParentKey(long nParentFolderKey) {
		this.parentKey = nParentFolderKey;
	}

	public void setKey(long nFileFolderKey) {
		this.key = nFileFolderKey;
	}

	public void setMemberKeys(ArrayList<Long> memberKeys) {
		this.memberKeys = memberKeys;
	}

	public void setReaderKeys(ArrayList<Long> readerKeys) {
		this.readerKeys = readerKeys;
	}
	
	public void setDate(long nUpdateDate) {
		this.date = nUpdateDate;
	}
	
	public void setCount(int nFileCnt) {
		this.count = nFileCnt;
	}
}
