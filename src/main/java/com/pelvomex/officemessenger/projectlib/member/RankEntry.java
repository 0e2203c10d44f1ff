package com.pelvomex.officemessenger.projectlib.member;

import android.text.TextUtils;

import app.common.JsonParser;

import com.pelvomex.officemessenger.projectlib.ProjectUtil;

// 직함 데이터
public class RankEntry {
	
	public long rankKey = 0;					// 직함(직급, 정렬순서, 값이 1부터 시작 하며 작을수록 앞위치)
	public String rankName = "";				// 직함명
	public JsonParser cipher;					// 암호
	
	/**
	 * get 직함명
	 */
	public String getRankName() {
        String language;
        // Same fallback as OrganizationRankData: the localized name is used only when it is
        // non-empty; otherwise rankName is returned.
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
        // A string that fails to parse leaves cipher unchanged.
        if (temp.parseObject(key)) {
            cipher = temp;
        }
    }
}
