/*
 * Holds one attachment's keys, name, size, integer type, pinned flag, date and an optional
 * FileData as plain mutable state. Every getter returns its field exactly as the last setter left
 * it, with no checks or conversion.
 */
package com.pelvomex.officemessenger.projectlib.member;

public class Attachment {
	
	/**
	 * Numeric fields start at 0 and the name at an empty string, so an attachment nobody has
	 * filled in reads as id 0 with an empty name.
	 */
	private long id = 0;
	private long ownerKey = 0;
	private long parentKey = 0;
	
	private String name = "";
	private long size = 0;
	
	private int type = 0;
	
	private boolean pinned = false;
	
	private long date = 0;
	
	/**
	 * Stays null until setFileData is called, so callers of getFileData must handle null.
	 */
	private FileData fileData = null;
	
	public long getId() {
		return id;
	}

	public String getName() { 
		return name;
	}
	
	public long getSize() {
		return size;
	}
	
	public FileData getFileData() {
		return this.fileData;
	}
	
	public int getType() {
		return type;
	}
	
	public long getParentKey() {
		return parentKey;
	}

	public long getOwnerKey() {
		return ownerKey;
	}
	
	public long getDate() {
		return date;
	}
	
	public boolean isPinned() {
		return this.pinned;
	}
	
	public void setPinned(boolean bPin) {
		this.pinned = bPin;
	}
	
	public void setId(long nFileId) {
		this.id = nFileId;
	}

	public void setName(String fileName) {
		this.name = fileName;
	}

	public void setSize(long size) {
		this.size = size;
	}
	
	public void setFileData(FileData oFileInfo) {
		this.fileData = oFileInfo;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setParentKey(long nParentId) {
		this.parentKey = nParentId;
	}
	
	public void setOwnerKey(long m_nChatId) {
		this.ownerKey = m_nChatId;
	}
	
	public void setDate(long nUpdateDate) {
		this.date = nUpdateDate;
	}
}
