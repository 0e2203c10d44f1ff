package com.pelvomex.officemessenger.projectlib.member;

// 순차조회 키 정보
public class SyncCursor {
	/**
	 * Keys for one paged sync request. nextKey is where the following request starts, and count is
	 * the number of items in this one. Every field starts at 0 until set.
	 */
	public long beginKey = 0;							// 순차조회 시작키(Begin)
	public long endKey = 0;								// 순차조회 종료키(End)
	public long sequence = 0;							// 시퀀스(구역조회로 사용)
	public long lastKey = 0;							// 마지막 항목 Key
	
	public long nextKey = 0;							// 다음 순차조회 시작키(nBegin)
	public int count = 0;								// 전송 항목 수
	
	/**
	 * get 순차조회 시작키(Begin)
	 */
	public long getBeginKey() {
		return beginKey;
	}
	
	/**
	 * get 순차조회 종료키(End)
	 */
	public long getEndKey() {
		return endKey;
	}
	
	/**
	 * get 마지막 항목 Key
	 */
	public long getLastKey() {
		return lastKey;
	}
	
	/**
	 * get 다음 순차조회 시작키(Begin)
	 */
	public long getNextKey() {
		return nextKey;
	}
	
	/**
	 * set 순차조회 종료키(End)
	 */
	public void setEndKey(long nEnd) {
		endKey = nEnd;
	}
	
	/**
	 * set 시퀀스(구역조회로 사용)
	 */
	public void setSequence(long nSequence) {
		sequence = nSequence;
	}
	
	/**
	 * set 전송 항목 수
	 */
	public void setCount(int nCount) {
		count = nCount;
	}
	
	/**
	 * set 마지막 항목 Key
	 */
	public void setLastKey(long nLastKey) {
		lastKey = nLastKey;
	}
	
	/**
	 * set 순차조회 시작키(Begin)
	 */
	public void setBeginKey(long nBegin) {
		beginKey = nBegin;
	}
	
	/**
	 * set 다음 순차조회 시작키(Begin)
	 */
	public void setNextKey(long nNextBegin) {
		nextKey = nNextBegin;
	}
}
