package com.pelvomex.officemessenger.projectlib.member;

// 메시지 버전 데이터
public class MessageVersionData {

	/**
	 * Version markers for a room's messages. All start at 0. Nothing here keeps minVersion at or
	 * below maxVersion, or checks the other versions against that range.
	 */
	private long currentVersion = 0;				// 1.현재 버전
	private long minVersion = 0;					// 2.조회가능 최소 메시지버전
	private long maxVersion = 0;					// 3.조회가능 최대 메시지버전
	
	private long receiveVersion = 0;				// 4.수신자 조회 버전
	private long readVersion = 0;					// 4.읽기확인 버전
	private long deleteVersion = 0;					// 5.삭제 버전

	/**
	 * Starts false and changes only through setSynced.
	 */
	private boolean synced = false;
	
	/**
	 * get 삭제 버전
	 */
	public long getDeleteVersion() {
		return deleteVersion;
	}
	/**
	 * get 조회가능 최소 메시지버전
	 */
	public long getMinVersion() {
		return minVersion;
	}
	/**
	 * get 4.수신자 조회 버전
	 */
	public long getReceiveVersion() {
		return receiveVersion;
	}
	/**
	 * get 4.읽기확인 버전
	 */
	public long getReadVersion() {
		return readVersion;
	}
	/**
	 * get 3.조회가능 최대 메시지버전
	 */
	public long getMaxVersion() {
		return maxVersion;
	}
	/**
	 * get 1.현재 버전
	 */
	public long getCurrentVersion() {
		return currentVersion;
	}
	/**
	 * set 삭제 버전
	 */
	public void setDeleteVersion(long nDeleteVersion) {
		deleteVersion = nDeleteVersion;
	}
	/**
	 * set 조회가능 최소 메시지버전
	 */
	public void setMinVersion(long nMinVersion) {
		minVersion = nMinVersion;
	}
	/**
	 * set 4.수신자 조회 버전
	 */
	public void setReceiveVersion(long nReceiveVersion) {
		receiveVersion = nReceiveVersion;
	}
	/**
	 * set 3.조회가능 최대 메시지버전
	 */
	public void setMaxVersion(long nMaxVersion) {
		maxVersion = nMaxVersion;
	}
	/**
	 * set 1.현재 버전
	 */
	public void setCurrentVersion(long nCurrentVersion) {
		currentVersion = nCurrentVersion;
	}
	/**
	 * get 동기화 여부
	 */
	public boolean isSynced() {
		return synced;
	}

	/**
	 * set 4.읽기확인 버전
	 */
	public void setReadVersion(long readVersion) {
		this.readVersion = readVersion;
	}

	/**
	 * set 동기화 여부
	 */
	public void setSynced(boolean synced) {
		this.synced = synced;
	}
}
