/*
 * Compact mail record with id, subject, content, date, flagged and read flags and a ViewItemType
 * defaulting to CONTENT. Unlike MailItem, getContent returns the stored text unchanged, with no
 * decompression or newline conversion.
 */
package com.pelvomex.officemessenger.projectlib.model.summary;

import com.pelvomex.officemessenger.constants.ViewItemType;

public class MailSummary {

	private ViewItemType type;
	private long id = 0;
	private String subject = "";
	private String content = "";
	private long date = 0;
	private boolean flagged = false;
	private boolean read = false;

	/**
	 * Does not touch read, which stays false from its initializer.
	 */
	public MailSummary() {
		id = 0;
		subject = "";
		content = "";

		flagged = false;
		date = 0;

		type = ViewItemType.CONTENT;
	}
	
	/**
	 * Returns exactly what setContent stored, which may be null.
	 */
	public String getContent() {
		return content;
	}
	
	public long getDate() {
		return date;
	}
	
	public long getId() {
		return id;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public ViewItemType getType() {
		return type;
	}

	public boolean isFlagged() {
		return flagged;
	}
	
	public boolean isRead() {
		return read;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public void setDate(long nLastUpdateDate) {
		date = nLastUpdateDate;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void setRead(boolean bSeen) {
		read = bSeen;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public void setType(ViewItemType type) {
		this.type = type;
	}
}
