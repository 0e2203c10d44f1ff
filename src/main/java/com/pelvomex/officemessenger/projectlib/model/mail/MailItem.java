/*
 * Mail entry for a list view with id, URL, subject, content, date, flagged and encrypted flags and
 * a ViewItemType defaulting to CONTENT. Content is stored raw; getContent decompresses it when the
 * encrypted flag is set and converts newlines to HTML breaks when the text holds no HTML.
 */
package com.pelvomex.officemessenger.projectlib.model.mail;

import com.pelvomex.officemessenger.constants.ViewItemType;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;

public class MailItem {

	private ViewItemType type;
	private long id = 0;
	private String url = "";
	private String subject = "";
	private String content = "";
	private long date = 0;
	private boolean flagged = false;
	/**
	 * Has no getter; it only steers how getContent decodes the stored text.
	 */
	private boolean encrypted  = false;

	public MailItem() {
		id = 0;
		subject = "";
		content = "";

		flagged = false;
		encrypted = false;
		url = "";

		date = 0;

		type = ViewItemType.CONTENT;
	}

	public String getContent() {
		String msg;
		// Raw content is decompressed only when encrypted is true; otherwise it is used as stored.
		if (encrypted)
			msg = ProjectUtil.decompressString(content);
		else
			msg = content;

		// For plain text, "a\nb" becomes "a<br>b"; text that already has HTML is left alone. Only
		// "\n" is replaced, so "\r\n" keeps its "\r" before each break.
		if (ProjectUtil.containsHtml(msg) == false)
			msg = msg.replaceAll("\n", "<br>");

		return msg;
	}
	
	public long getId() {
		return id;
	}
	
	public String getUrl() {
		return url;
	}

	public String getSubject() {
		return subject;
	}
	
	public ViewItemType getType() {
		return type;
	}
	
	public long getDate() {
		return date;
	}
	
	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public void ignoreLong(long nId) {
		
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public void setType(ViewItemType type) {
		this.type = type;
	}

	public void setDate(long nLastUpdateDate) {
		this.date = nLastUpdateDate;
	}
}
