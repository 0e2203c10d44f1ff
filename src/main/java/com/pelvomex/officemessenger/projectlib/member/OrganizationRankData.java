package com.pelvomex.officemessenger.projectlib.member;

import android.text.TextUtils;

import app.common.JsonParser;

import com.pelvomex.officemessenger.projectlib.ProjectUtil;

// 직함 데이터
public class OrganizationRankData {

	public long rankKey = 0;					// 직함(직급, 정렬순서, 값이 1부터 시작 하며 작을수록 앞위치)
	public String rankName = "";				// 직함명
	public JsonParser cipher;					// 암호

	/**
	 * get 직함명
	 */
	public String getRankName() {
        String language;
        // Use the localized rank name only when a language code exists, cipher is set, and the
        // entry for that code is non-empty. Otherwise rankName is returned.
        if (!TextUtils.isEmpty(language = ProjectUtil.getLanguageCode()) && cipher != null) {
            String temp = cipher.getString(language);
            if (!TextUtils.isEmpty(temp)) {
                return temp;
            }
        }

        return rankName;
	}

	/**
	 * set 직함명
	 */
	public void setRankName(String strRankName) {
		rankName = strRankName;
	}

	/**
	 * set 직함
	 */
	public void setRankKey(long nRank) {
		rankKey = nRank;
	}


    /**
     * set 암호
     */
    public void setCipher(JsonParser cipher) {
        this.cipher = cipher;
    }

    /**
     * set 암호 json 버전
     */
    public void setCipherKey(String key) {
        JsonParser temp = new JsonParser();
        // cipher is replaced only when key parses. A bad string keeps the previous value.
        if (temp.parseObject(key)) {
            cipher = temp;
        }
    }

	/**
	 * 반환 문자열
	 */
	@Override
	public String toString() {
		// toString leaves out cipher and uses m_-prefixed labels rather than the field names.
		return "OrganizationRankData{" +
				"m_nRankKey=" + rankKey +
				", m_strRank='" + rankName + '\'' +
				'}';
	}
}
