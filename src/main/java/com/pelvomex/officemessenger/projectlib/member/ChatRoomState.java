package com.pelvomex.officemessenger.projectlib.member;

// 채팅 목록 조회
public class ChatRoomState {
	
	/**
	 * Per-room list state. A new instance is visible (enabled true) and is not pinned, favorite or
	 * deleted. pinned and favorite are separate flags even though both comments mention favorites.
	 * Keys and counts start at 0, and nothing here keeps unreadCount or memberCount non-negative.
	 */
	private long roomKey  = 0;						// 채팅방키
	private String roomName  = "";					// 채팅방명
	private int memberCount  = 0;					// 참석자수
	private boolean enabled = true;					// 상태변경(펼침/감춤)을 위한 보임 여부
	private boolean pinned = false;					// 상단고정(즐겨찾기)여부
	private boolean favorite = false;				// 즐겨찾기 여부
	private long lastMessageKey  = 0;				// 메시지 최대 Key
	private int unreadCount  = 0;					// 읽지 않은 메시지 수
	private boolean deleted = false;				// 삭제 여부

	/**
	 * get 메시지 최대 Key
	 */
	public long getLastMessageKey() {
		return lastMessageKey;
	}
	
	/**
	 * get 채팅방키
	 */
	public long getRoomKey() {
		return roomKey;
	}
	
	/**
	 * get 채팅방명
	 */
	public String getRoomName() {
		return roomName;
	}
	
	/**
	 * get 참석자수
	 */
	public int getMemberCount() {
		return memberCount;
	}
	
	/**
	 * get 읽지 않은 메시지 수
	 */
	public int getUnreadCount() {
		return unreadCount;
	}
	
	/**
	 * get 상단고정(즐겨찾기)여부
	 */
	public boolean isPinned() {
		return pinned;
	}

	/**
	 * get enable 여부
	 */
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * get 즐겨찾기 여부
	 */
	public boolean isFavorite() {
		return favorite;
	}
	
	/**
	 * get 삭제 여부
	 */
	public boolean isDeleted() {
		return deleted;
	}
	
	/**
	 * set 메시지 최대 Key
	 */
	public void setLastMessageKey(long nMaxMessageKey) {
		lastMessageKey = nMaxMessageKey;
	}
	
	/**
	 * set 상단고정(즐겨찾기)여부
	 */
	public void setPinned(boolean bPinned) {
		pinned = bPinned;
	}

	/**
	 * set enable 여부
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * set 즐겨찾기 여부
	 */
	public void setFavorite(boolean bFavorite) {
		favorite = bFavorite;
	}
	
	/**
	 * set 채팅방키
	 */
	public void setRoomKey(long nRoomKey) {
		roomKey = nRoomKey;
	}
	
	/**
	 * set 채팅방명
	 */
	public void setRoomName(String strRoomName) {
		roomName = strRoomName;
	}
	
	/**
	 * set 참석자수
	 */
	public void setMemberCount(int nMemberCount) {
		memberCount = nMemberCount;
	}
	
	/**
	 * set 삭제 여부
	 */
	public void setDeleted(boolean bDeleted) {
		deleted = bDeleted;
	}
	
	/**
	 * set 읽지 않은 메시지 수
	 */
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
}
