/*
 * Holds a key, a name and an int count as plain mutable fields, starting at 0, an empty string and
 * 0.
 */
package com.pelvomex.officemessenger.projectlib.member;

public class NamedCount {

	private long key = 0;
	private String name = "";
	private int count = 0;

	public long getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setKey(long key) {
		this.key = key;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
