/*
 * Organization group record with its key, parent key, expanded flag and a list of names.
 */
package com.pelvomex.officemessenger.projectlib.model.organization;

import java.util.ArrayList;

/**
 * 조직도 그룹 view 클래스
 * 
 */
public class OrganizationGroup {
	
	public OrganizationGroup() {
		this.key = 0;								// 그룹 키
		this.parentKey = 0;							// 부모 그룹 키
	}
	
	/**
	 * Not created by the constructor, so getNames returns null until setNames is called; setNames
	 * stores the caller's list itself.
	 */
	private ArrayList<String> names;				//그룹 명칭 리스트
	private long key = 0;							//그룹 키
	
	private long parentKey = 0;						//부모 그룹 키

	/**
	 * Starts false, so a new group is collapsed.
	 */
	private boolean expanded = false;

	public ArrayList<String> getNames() {
		return names;
	}

	public long getKey() {
		return key;
	}

	public long getParentKey() {
		return parentKey;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setNames(ArrayList<String> nameList) {
		this.names = nameList;
	}

	public void setExpanded(boolean b) {
		this.expanded = b;
	}

	public void setKey(long key) {
		this.key = key;
	}

	public void setParentKey(long parentKey) {
		this.parentKey = parentKey;
	}

	public void ignoreInt(int value) {

	}
}
