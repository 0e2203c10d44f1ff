/*
 * File entry with a key, size, last-modified time, integer status, description and a name that can
 * vary by language. getName asks ProjectUtil for the current language code and looks it up in the
 * JsonParser translator, falling back to the default name set through setName.
 */
package com.pelvomex.officemessenger.projectlib.member;

import android.text.TextUtils;

import app.common.JsonParser;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;

/**
 * LocalizedFile 클래스는 File과 언어별 text를 다루기 위한 클래스
 * 
 */
public class LocalizedFile {
	
	
	private long key = 0;
	
	private String defaultName = "";
	private JsonParser translator;
	
	private long size = 0;
	private long lastModified = 0;
	
	private int status = 0;
	
	private String description = "";
	
	public long getKey() {
		return key;
	}

	/**
	 * 언어별 이름을 가져오도록 처리, 없으면 디폴트 이름
	 */
	public String getName() {
		String lang = ProjectUtil.getLanguageCode();

		// Both a non-empty language code and a translator are needed; otherwise the default name
		// is returned without any lookup.
		if(TextUtils.isEmpty(lang) == false && translator != null){
			String name = translator.getString(lang);
			// An empty or null translation also falls back: if getString("en") returns "" the
			// default name is used, and if it returns "Report" then "Report" is returned.
			if(TextUtils.isEmpty(name)){
				return defaultName;
			} else {
				return name;
			}
		} else {
			return defaultName;
		}
	}
	
	public String getDescription() {
		return description;
	}
	
	public long getSize() {
		return size;
	}
	
	public long getLastModified() {
		return lastModified;
	}
	
	public int getStatus() {
		return status; 
	}
	
	public void setKey(long fileKey) {
		key = fileKey;
	}

	/**
	 * 디폴트 이름
	 */
	public void setName(String name) {
		this.defaultName = name;
	}

	public void setTranslator(JsonParser translator) {
		this.translator = translator;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
}
