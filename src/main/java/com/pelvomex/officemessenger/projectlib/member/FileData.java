package com.pelvomex.officemessenger.projectlib.member;

import com.pelvomex.officemessenger.projectlib.SessionState;

/**
 * The constructor repeats the field defaults. sharable is set only by its initializer, to false.
 */
public class FileData {

	public FileData() {
		fileKey = 0; // 파일 고유 키
		pFileKey = 0; // 원본 파일 고유 키
		memberKey = 0; // 회원 키
		key = 0; // 참조 키
		roomKey = 0; // 방 키
		type = ""; // 파일 타입
		fileName = ""; // 파일명
		filePath = ""; // 파일 경로
		extension = ""; // 파일 확장자
		fileSize = 0; // 파일 크기
		sendDate = 0; // 업데이트 일자
		file = true;
	}

	private long fileKey = 0;
	private long pFileKey = 0;
	private long memberKey = 0;
	private long key = 0;
	private long roomKey = 0;

	private String type = "";
	private String fileName = "";
	private String filePath = "";
	private String extension = "";

	private long fileSize = 0;
	private long sendDate = 0;

	/**
	 * Starts true, unlike the other flag.
	 */
	private boolean file = true;

	private boolean sharable = false;

	public String getExtension() { // 파일 확장자 리턴
		return extension;
	}

	public long getFileKey() { // 파일 키 리턴
		return fileKey;
	}

	public String getFileName() { // 파일명 리턴
		return fileName;
	}

	public String getFilePath() { // 파일 경로 리턴
		return filePath;
	}

	public long getFileSize() { // 파일 크기 리턴
		return fileSize;
	}
	
	public long getKey() { // 키 리턴
		return key;
	}

	public long getMemberKey() { // 회원 키 리턴
		return memberKey;
	}

	public long getPFileKey() { // 원본 파일 키 리턴
		return pFileKey;
	}

	public long getRoomKey() { // 대화방 키 리턴
		return roomKey;
	}

	public long getSendDate() { // 메시지 발신 일자 리턴
		return sendDate;
	}

	/**
	 * 파일 타입 리턴
	 */
	public String getType() {
		return type;
	}

	/**
	 * Needs both the stored flag and SessionState.isDocPreview(). setSharable(true) alone does
	 * not make this return true. The result can also change with session state without any setter
	 * being called.
	 */
	public boolean isSharable() {
		return sharable && SessionState.isDocPreview();
	}

	public boolean isFile() {
		return file;
	}

	public void setSharable(boolean sharable) {
		this.sharable = sharable;
	}

	public void setExtension(String extension) { // 파일 확장자 설정
		this.extension = extension;
	}
	
	public void setFile(boolean file) { // 파일 여부 설정
		this.file = file;
	}

	public void setFileKey(long fileKey) { // 파일 키 설정
		this.fileKey = fileKey;
	}
	
	public void setFileName(String fileName) { // 파일명 설정
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) { // 파일 경로 설정
		this.filePath = filePath;
	}

	public void setFileSize(long fileSize) { // 파일 크기 설정
		this.fileSize = fileSize;
	}
	
	public void setKey(long key) { // 키 설정
		this.key = key;
	}

	public void setMemberKey(long memberKey) { // 회원 키 설정
		this.memberKey = memberKey;
	}

	public void setPFileKey(long pFileKey) { // 원본 파일 키 설정
		this.pFileKey = pFileKey;
	}

	public void setRoomKey(long roomKey) { // 대화방 키 설정
		this.roomKey = roomKey;
	}

	public void setSendDate(long sendDate) { // 메시지 발신 일자 설정
		this.sendDate = sendDate;
	}

	public void setType(String type) { // 파일 타입 설정
		this.type = type;
	}

	/**
	 * Leaves out sharable, so log lines do not show it.
	 */
	@Override
	public String toString() {
		return "FileData{" +
				"m_nFileKey=" + fileKey +
				", m_nPFileKey=" + pFileKey +
				", m_nMemberKey=" + memberKey +
				", m_nKey=" + key +
				", m_nRoomKey=" + roomKey +
				", m_strType='" + type + '\'' +
				", m_strFileName='" + fileName + '\'' +
				", m_strFilePath='" + filePath + '\'' +
				", m_strExtension='" + extension + '\'' +
				", m_nFileSize=" + fileSize +
				", m_nSendDate=" + sendDate +
				", m_bFile=" + file +
				'}';
	}
}
