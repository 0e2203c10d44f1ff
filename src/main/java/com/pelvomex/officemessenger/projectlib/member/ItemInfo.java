/*
 * Generic list item with a key, name, description, selected and read-only flags and a count, kept
 * as plain mutable fields.
 */
package com.pelvomex.officemessenger.projectlib.member;

/**
 * 항목 정보을 보관하는 클래스
 */
public class ItemInfo {

	/**
	 * Resets every field to the same defaults as its initializer, so a new item is unselected and
	 * editable, with an empty name and description.
	 */
	public ItemInfo() {
		key = 0;
		name = "";
		description = "";
		selected = false;
		count = 0;
		readOnly = false;
	}

	private long key = 0;

	private String name = "";
	private String description = "";

	private boolean selected = false;
	/**
	 * Count is a long here, so values beyond the int range fit without overflow.
	 */
	private long count = 0;

	private boolean readOnly = false;

	public String getDescription() {
		return description;
	}

	public long getKey() {
		return key;
	}
	
	public String getName() {
		return name;
	}

	public long getCount() {
		return count;
	}

	public boolean isSelected() {
		return selected;
	}


	public boolean isReadOnly() {
		return readOnly;
	}
 
	public void setSelected(boolean isSelected) {
		this.selected = isSelected;
	}
	
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setKey(long key) {
		this.key = key;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public void ignoreLong(long value) {

	}
}
