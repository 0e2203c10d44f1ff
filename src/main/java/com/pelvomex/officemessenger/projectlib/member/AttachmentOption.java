/*
 * Mutable option entry with a key, name, count and enabled flag, read and written only through
 * plain accessors.
 */
package com.pelvomex.officemessenger.projectlib.member;

public class AttachmentOption {
	
	/**
	 * Reassigns the values the field initializers already give, so a new option is enabled and
	 * unnamed, with key and count 0.
	 */
	public AttachmentOption() {
		key = 0;
		name = "";
		enabled = true;
		count = 0;
	}

	private long key = 0;
	
	private String name = "";
	private int count = 0;
	private boolean enabled = true;

	public long getKey() {
		return key;
	}
	
	
	public int getCount() {
		return count;
	}
	
	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setKey(long key) {
		this.key = key;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	} 
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
