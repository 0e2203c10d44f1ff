/*
 * Per-member record for a chat room: its own key, owner, room and member keys, the last read key,
 * a send date and an integer level. Every field starts at 0 and is changed only through its
 * setter, with no validation.
 */
package com.pelvomex.officemessenger.projectlib.member;

/**
 * 대화방 회원 정보 클래스
 * 
 */
public class RoomMemberInfo {
	
	private long key = 0;
	
	private long ownerKey = 0;
	private long roomKey = 0;
	private long memberKey = 0;
	/**
	 * Stays 0 until setLastReadKey is called, so 0 is what an unset value reads as.
	 */
	private long lastReadKey = 0;
	private long sendDate = 0;
	
	private int level = 0;
	
	public long getRoomKey() {
		return roomKey;
	}
	
	public long getMemberKey() {
		return memberKey;
	}
	
	public long getKey() {
		return key;
	}
	
	public int getLevel() {
		return level;
	}
	
	public long getLastReadKey() {
		return lastReadKey;
	}
	
	public long getOwnerKey() {
		return ownerKey;
	}
	
	public long getSendDate() {
		return sendDate;
	}
	
	public void setRoomKey(long nRoomKey) {
		this.roomKey = nRoomKey;
	}
	
	public void setMemberKey(long nMemberKey) {
		this.memberKey = nMemberKey;
	}
	
	public void setKey(long nKey) {
		this.key = nKey;
	}
	
	public void setLevel(int nLevel) {
		this.level = nLevel;
	}
	
	public void setLastReadKey(long nLastReadKey) {
		this.lastReadKey = nLastReadKey;
	}
	
	public void setOwnerKey(long nOwnerKey) {
		this.ownerKey = nOwnerKey;
	}
	
	public void setSendDate(long nSendDate) {
		this.sendDate = nSendDate;
	}
}
