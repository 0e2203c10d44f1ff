/*
 * Link entry with a key, a stored title and a separate display title, a URL, a list position and a
 * ListItemType. The type can only be chosen through the constructor, since no setter for it
 * exists.
 */
package com.pelvomex.officemessenger.projectlib.member;

import com.pelvomex.officemessenger.constants.ListItemType;

public class LinkData {

	/**
	 * Leaves type at ListItemType.NONE and all other fields at their initial empty or zero values.
	 */
	public LinkData() {

	}

	/**
	 * Stores the given type as is; it then stays fixed for the life of the object.
	 */
	public LinkData(ListItemType type) {
		this.type = type;
	}

	/**
	 * 키
	 */
	private long linkKey = 0;

	private String title = "";
	private String displayTitle = "";
	private ListItemType type = ListItemType.NONE;
	private String url = "";
	private boolean redirect = false;
	private int position = 0;

	public String getDisplayTitle() { // 목록에 표시되는 타이틀 리턴
		return displayTitle;
	}

	public long getLinkKey() {
		return linkKey;
	}

	public int getPosition() {
		return position;
	}

	public ListItemType getType() {
		return type;
	}

	public String getTitle() { // 타이틀 리턴
		return title;
	}

	public String getUrl() { // 링크 URL 리턴
		return url;
	}

	public void setDisplayTitle(String displayTitle) {
		this.displayTitle = displayTitle;
	}

	public void setLinkKey(long nKey) {
		this.linkKey = nKey;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setTitle(String title) { // 타이틀 설정
		this.title = title;
	}

	public void setUrl(String url) { // 링크 URL 설정
		this.url = url;
	}

	/**
	 * Labels in the output use m_-prefixed names, so log text will not match the field names when
	 * searched.
	 */
	@Override
	public String toString() {
		return "LinkData{" +
				"m_nLinkKey=" + linkKey +
				", m_strTitle='" + title + '\'' +
				", m_strDisplayTitle='" + displayTitle + '\'' +
				", m_TYPE=" + type +
				", m_strUrl='" + url + '\'' +
				", m_bRedirect=" + redirect +
				", m_nPosition=" + position +
				'}';
	}
}
