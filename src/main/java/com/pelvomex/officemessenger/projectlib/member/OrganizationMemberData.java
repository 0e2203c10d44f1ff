package com.pelvomex.officemessenger.projectlib.member;

import android.text.TextUtils;

import app.common.JsonParser;

import com.pelvomex.officemessenger.projectlib.ProjectUtil;

// 조직도 멤버 데이터
public class OrganizationMemberData {
	
	/**
	 * Class rule: getDisplayName prefers a per-language name from cipher and falls back to
	 * displayName. Until a setter runs, fields hold 0 or "", and cipher is null.
	 */
	private long version = 0;						// 버전
	private String displayName = "";				// 표시이름
	private long sequence = 0;						// 부서시퀀스
	private int status = 0;							// 상태
	private String title = "";						// 직책
	private JsonParser cipher;						// 언어별 표시이름
	
	/**
	 * get 버전
	 */
	public long getVersion() {
		return version;
	}

	/**
	 * set 버전
	 */
	public void setVersion(long nVersion) {
		version = nVersion;
	}
	
	/**
	 * get 표시 이름
	 */
	public String getDisplayName() {
        String language;
        // Use the localized name only when a language code exists, cipher is set, and cipher has a
        // non-empty entry for that code. In every other case displayName is returned.
        if (!TextUtils.isEmpty(language = ProjectUtil.getLanguageCode()) && cipher != null) {
            String temp = cipher.getString(language);
            if (!TextUtils.isEmpty(temp)) {
                return temp;
            }
        }

        return displayName;
	}
	
	/**
	 * get 암호
	 */
	public JsonParser getCipher() {
		return cipher;
	}

	/**
	 * set 표시 이름
	 */
	public void setDisplayName(String strDisplayName) {
		displayName = strDisplayName;
	}
	
	/**
	 * set 암호
	 */
	public void setCipher(JsonParser cryptor) {
		this.cipher = cryptor;
	}

    /**
     * set 암호 json 버전
     */
    public void setCipherKey(String key) {
        JsonParser temp = new JsonParser();
        // cipher is replaced only when key parses. On failure the previous cipher stays, which may
        // be null.
        if (temp.parseObject(key)) {
            cipher = temp;
        }
    }
	
	/**
	 * get 직책
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * set 직책
	 */
	public void setTitle(String strTitle) {
		title = strTitle;
	}

	/**
	 * get 부서 시퀀스
	 */
	public long getSequence() {
		return sequence;
	}
	
	/**
	 * set 부서 시퀀스
	 */
	public void setSequence(long nSequence) {
		sequence = nSequence;
	}
	
	/**
	 * get 상태
	 */
	public int getStatus() {
		return status;
	}
	
	/**
	 * set 상태
	 */
	public void setStatus(int _status) {
		status = _status;
	}
}
