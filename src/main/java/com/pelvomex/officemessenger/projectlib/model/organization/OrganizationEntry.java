/*
 * Named organization entry with a key and a name, built either empty or with both values through
 * the two-argument constructor.
 */
package com.pelvomex.officemessenger.projectlib.model.organization;

/**
 * 조직도 그룹-멤버 view 클래스
 *
 */
public class OrganizationEntry {

	public OrganizationEntry() {
		this.name = "";		//그룹 명칭
		this.key = 0;			//사용자 키
	}
	
	private long key = 0;
	
	private String name = "";

	public long getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public void setKey(long key) {
		this.key = key;
	}

	public void ignoreLong(long value) {

	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Stores both arguments as given.
	 */
	public OrganizationEntry(String name, long key) {
		this.name = name;
		this.key = key;
	}
}
