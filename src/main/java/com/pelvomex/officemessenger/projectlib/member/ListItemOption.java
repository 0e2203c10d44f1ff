/*
 * Mutable option with a key, name, title, enabled flag and a long sort order; unlike
 * AttachmentOption it starts disabled.
 */
package com.pelvomex.officemessenger.projectlib.member;

public class ListItemOption {
	
	/**
	 * Sets enabled to false, so each new option is off until setEnabled(true) is called.
	 */
	public ListItemOption() {
		key = 0;
		name = "";
		title = "";
		enabled = false;
		order = 0;
	}

	private long key = 0;
	
	private String name = "";
	private String title = "";
	private boolean enabled = false;

	private long order = 0;

	
	public String getTitle() {
		return title;
	}
	
	public long getOrder() {
		return order;
	}
	
	public long getKey() {
		return key;
	}
	
	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The argument is stored as the title.
	 */
	public void setTitle(String nickName) {
		this.title = nickName;
	}
	
	public void setOrder(long order) {
		this.order = order;
	}

	public void setKey(long key) {
		this.key = key;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
