package com.pelvomex.officemessenger.projectlib.member;

// 버전 데이터
public class VersionData {
	
	/**
	 * Snapshot of sync versions and max keys across data types. A fresh instance is all 0 and all
	 * flags false, which reads as nothing synced yet. The fields are public and mutable with no
	 * checks between them.
	 */
	public long groupVersion = 0;					// 회사 버전

	public long memberVersion = 0;					// 조직원 버전

	public long rankVersion = 0;					// 인덱스 버전(직위)

	public long roleVersion = 0;					// 인덱스 버전(그룹권한분류)

	public long relationVersion = 0;				// 인덱스 버전(부서관계)

	public long myListVersion = 0;					// 인덱스 버전(내 주소록)

	public long memberProfileImageVersion = 0;		// 인덱스 버전(조직원 프로필이미지)

	public long roomListVersion = 0;				// 인덱스 버전(채팅방)

	public long roomMemberVersion = 0;				// 인덱스 버전(채팅방 참석자)

	public boolean unreadSync = false;				// 읽지 않은 항목 동기화 여부

	public long roomProfileImageVersion = 0;		// 인덱스 버전(채팅방프로필이미지)

	public long chatPreviewVersion = 0;				// 인덱스 버전(채팅방 미리보기)

	public boolean chatSync = false;				// 채팅방 동기화 여부

	public long chatMaxKey = 0;						// 최대키 버전(채팅방 메시지)

	public long chatDeleteVersion = 0;				// 인덱스 버전(채팅방 메시지 삭제)

	public boolean messageSync = false;				// 메시지 동기화 여부

	public long messageMaxKey = 0;					// 최대키 버전(채팅방 메시지읽기)

	public long messageReadVersion = 0;				// 인덱스 버전(채팅방 메시지읽기)

	public long messageDeleteVersion = 0;			// 인덱스 버전(채팅방 메시지 삭제)

	public long messageReceiveDeleteVersion = 0;	// 인덱스 버전(채팅방 받은 메시지 삭제)

	public long noteVersion = 0;					// 최대키 버전(알림)

	public long noticeVersion = 0;					// 최대키 버전(공지)

	public long noticeReadVersion = 0;				// 인덱스 버전(공지읽기확인)

	public boolean fileSync = false;				// 파일 동기화

	public long fileMaxKey = 0;						// 최대키 버전(파일)

	public long fileDeleteVersion = 0;				// 버전(파일 삭제)

	public long noticePopupVersion = 0;				// 공지 보기

	public long messageMinVersion = 0;				// 최소 메시지 버전

	public long chatMinVersion = 0;					// 최소 채팅방 버전

	public long resetVersion = 0;					// 버전 리셋

	public long emoticonVersion = 0;				// 이모티콘 버전

	/**
	 * 문자열 반환
	 */
	@Override
	public String toString() {
		// Prints every field in declaration order under an m_-prefixed label that differs from the
		// field name. Add a line here when adding a field, or the new value will not appear in
		// logs.
		return "VersionData{" +
				"m_nGroupVersion=" + groupVersion +
				", m_nMemberVersion=" + memberVersion +
				", m_nRankVersion=" + rankVersion +
				", m_nRoleVersion=" + roleVersion +
				", m_nRelationVersion=" + relationVersion +
				", m_nMyListVersion=" + myListVersion +
				", m_nMemberProfileImageVersion=" + memberProfileImageVersion +
				", m_nRoomListVersion=" + roomListVersion +
				", m_nRoomMemberVersion=" + roomMemberVersion +
				", m_bUnreadSync=" + unreadSync +
				", m_nRoomProfileImageVersion=" + roomProfileImageVersion +
				", m_nChatPreviewVersion=" + chatPreviewVersion +
				", m_bChatSync=" + chatSync +
				", m_nChatMaxKey=" + chatMaxKey +
				", m_nChatDeleteVersion=" + chatDeleteVersion +
				", m_bMessageSync=" + messageSync +
				", m_nMessageMaxKey=" + messageMaxKey +
				", m_nMessageReadVersion=" + messageReadVersion +
				", m_nMessageDeleteVersion=" + messageDeleteVersion +
				", m_nMessageReceiveDeleteVersion=" + messageReceiveDeleteVersion +
				", m_nNoteVersion=" + noteVersion +
				", m_nNoticeVersion=" + noticeVersion +
				", m_nNoticeReadVersion=" + noticeReadVersion +
				", m_bFileSync=" + fileSync +
				", m_nFileMaxKey=" + fileMaxKey +
				", m_nFileDeleteVersion=" + fileDeleteVersion +
				", m_nNoticePopupVersion=" + noticePopupVersion +
				", m_nMessageMinVersion=" + messageMinVersion +
				", m_nChatMinVersion=" + chatMinVersion +
				", m_nResetVersion=" + resetVersion +
				", m_nEmoticonVersion=" + emoticonVersion +
				'}';
	}
}
