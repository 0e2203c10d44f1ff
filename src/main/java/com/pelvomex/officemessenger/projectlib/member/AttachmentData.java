package com.pelvomex.officemessenger.projectlib.member;

import java.io.FileInputStream;

import app.common.AndroidUtils;

//첨부파일 데이터
public class AttachmentData {

	/**
	 * Holds one attachment's stream without owning its lifetime. Nothing here opens or closes the
	 * stream.
	 */
	private long length = 0;					// Length
	private String fileName;					// 원 파일명
	private FileInputStream stream;				// InputStream
	private boolean streamAttached = false;	// input stream 변수에 값이 할당되었는지 여부

	/**
	 * get Length
	 */
	public long getLength() {
		return length;
	}

	/**
	 * get 원 파일명
	 */
	public String getFileName() {
		// When no name is set, a value from AndroidUtils.randomRequestCode() is returned instead
		// of null. That value is not stored.
		return fileName == null ? String.valueOf(AndroidUtils.randomRequestCode()) : fileName;
	}
	
	/**
	 * get InputStream
	 */
	public FileInputStream getStream() {
		return stream;
	}

	/**
	 * get input stream 변수에 값이 할당되었는지 여부
     */
	public boolean isStreamAttached() {
		return streamAttached;
	}

	/**
	 * set Length
	 */
	public void setLength(long nLength) {
		length = nLength;
	}
	
	/**
	 * set InputStream
	 */
	public void setStream(FileInputStream stInputStream) {
		stream = stInputStream;
		// The flag records that setStream was called, so it is true even after setStream(null).
		this.streamAttached = true;
	}
	
	/**
	 * set 원 파일명
	 */
	public void setFileName(String strOriginFileName) {
		fileName = strOriginFileName;
	}
}
