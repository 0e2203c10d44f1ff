/*
 * Message model built on PushData that carries the text, sender key, message key, send date, flags
 * and a PushType, plus three SyncState lists for direct, referenced and hidden recipients and a
 * list of recipient keys. setMessageKey also writes the inherited key, so both hold the same value
 * when set this way. getContents decodes the stored text for display, clone gives each copy its
 * own lists, and hashCode picks which fields count based on the type.
 */
package com.pelvomex.officemessenger.projectlib.model.message;

import com.pelvomex.officemessenger.constants.PushType;
import com.pelvomex.officemessenger.projectlib.PushData;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;

import java.util.ArrayList;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * 메시지보내기 모델
 */
public class MessageView extends PushData implements Cloneable {

	/**
	 * 수신자 목록
	 */
	private ArrayList<SyncState> receiveMembers = new ArrayList<SyncState>();

	/**
	 * 참조인 목록
	 */
	private ArrayList<SyncState> referMembers = new ArrayList<SyncState>();

	/**
	 * 숨은 참조인 목록
	 */
	private ArrayList<SyncState> hiddenMembers = new ArrayList<SyncState>();

	/**
	 * 받는 사람 키 목록
	 */
	private ArrayList<Long> receiveMemberList = new ArrayList<Long>();

	/**
	 * Kept in step with the inherited PushData key only when set through setMessageKey.
	 */
	private long messageKey = 0;

	private long memberKey = 0;

	private String contents = "";

	private boolean attachFile = false;

	private boolean compress = false;

	private boolean bookmark = false;

	private boolean important = false;

	private String searchContents = "";

	private long sendDate = 0;

	private boolean read = false;

	private boolean reserveOpen = false;

	private boolean reserve = false;

	private int responseType = 0;
	
	private PushType type = PushType.NOT_FOUND;

	public void setImportant(boolean important) {
		this.important = important;
	}

	public void setMemberKey(long memberKey) {
		this.memberKey = memberKey;
	}

	public void setMessageKey(long messageKey) {
		this.messageKey = messageKey;
		// Mirrors the message key into the inherited key so code reading PushData sees the same
		// value.
		setKey(messageKey);
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public void addReceiveMemberList(ArrayList<Long> receiveMemberList) {
		// Appends all given keys after any already present; duplicates are kept and a null
		// argument throws NullPointerException.
		this.receiveMemberList.addAll(receiveMemberList);
	}

	public void setReserve(boolean reserve) {
		this.reserve = reserve;
	}

	public void setReserveOpen(boolean reserveOpen) {
		this.reserveOpen = reserveOpen;
	}

	public void setResponseType(int responseType) {
		this.responseType = responseType;
	}

	public void setSearchContents(String searchContents) {
		this.searchContents = searchContents;
	}

	public void setSendDate(long sendDate) {
		this.sendDate = sendDate;
	}

	public void setType(PushType type) {
		this.type = type;
	}

	/**
	 * Returns the copy made by super.clone, with its own copies of the member lists. Any checked exception it raises is passed on unwrapped
	 * through rethrow.
	 */
	@NotNull
	@Override
	public MessageView clone() {
		try {
			// super.clone copies fields shallowly, so without the next lines both objects would
			// share the same lists.
			MessageView clonedResponseInfo = (MessageView) super.clone();		
			// The new lists hold the same SyncState objects: adding or removing in the copy leaves
			// the original's lists alone, but changing a SyncState affects both.
			clonedResponseInfo.receiveMembers = new ArrayList<SyncState>(receiveMembers);
			clonedResponseInfo.referMembers = new ArrayList<SyncState>(referMembers);
			clonedResponseInfo.hiddenMembers = new ArrayList<SyncState>(hiddenMembers);
			clonedResponseInfo.receiveMemberList = new ArrayList<Long>(receiveMemberList);
			return clonedResponseInfo;
		} catch (Throwable t) {
			// rethrow never returns; the throw keyword here only tells the compiler the method
			// ends.
			throw rethrow(t);
		}
	}

	/**
	 * 숨은 참조인 추가
	 */
	public void addHiddenMember(SyncState hiddenMember) {
		this.hiddenMembers.add(hiddenMember);
	}

	/**
	 * 수신인 추가
	 */
	public void addReceiveMember(SyncState receiveMember) {
		this.receiveMembers.add(receiveMember);
	}

	/**
	 * 참조인 추가
	 */
	public void addReferMember(SyncState referMember) {
		this.referMembers.add(referMember);
	}

	public String getContents() {
		String msg;
		// Stored text is decompressed when compress is true, otherwise used as is.
		if (compress)
			msg = ProjectUtil.decompressString(this.contents);
		else
			msg = this.contents;

		// Plain text gets "\n" replaced by "<br>", so "hi\nall" becomes "hi<br>all"; text with
		// HTML is returned unchanged.
		if(ProjectUtil.containsHtml(msg) == false)
			msg = msg.replaceAll("\n", "<br>");

		return msg;
	}

	/**
	 * 숨은 참조인 목록 리턴
	 */
	public ArrayList<SyncState> getHiddenMembers() {
		// Returns the live list, as do the other list getters, so callers' changes alter this
		// message.
		return hiddenMembers;
	}

	public long getMemberKey() {
		return memberKey;
	}

	public long getMessageKey() {
		return messageKey;
	}

	public ArrayList<Long> getReceiveMemberList() {
		return receiveMemberList;
	}

	/**
	 * 개별 수신인 목록 리턴
	 */
	public ArrayList<SyncState> getReceiveMembers() {
		return receiveMembers;
	}

	/**
	 * 참조인 목록 리턴
	 */
	public ArrayList<SyncState> getReferMembers() {
		return referMembers;
	}

	/**
	 * 수신확인 응답 타입 리턴
	 */
	public int getResponseType() {
		return responseType;
	}

	public long getSendDate() {
		return sendDate;
	}

	public PushType getType() {
		// Type may be null after setType(null); this returns NOT_FOUND in that case, so callers
		// never get null here.
		return type == null ? PushType.NOT_FOUND : type;
	}

	public boolean isAttachFile() {
		return attachFile;
	}

	public boolean isBookmark() {
		return bookmark;
	}

	public boolean isImportant() {
		return important;
	}

	public boolean isRead() {
		return read;
	}

	public boolean isReserve() {
		return reserve;
	}

	public boolean isReserveOpen() {
		return reserveOpen;
	}

	public void setAttachFile(boolean attachFile) {
		this.attachFile = attachFile;
	}

	public void setBookmark(boolean bookmark) {
		this.bookmark = bookmark;
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	@Override
	public int hashCode() {
		// Rows of type EMPTY all share one hash; RESERVE_TITLE rows hash only on the raw contents
		// and DATE rows only on sendDate, so two DATE rows with the same date hash alike whatever
		// else differs. All other types combine the listed scalar fields and leave out the lists,
		// attachFile and compress.
		if(getType() == PushType.EMPTY)
			return PushType.EMPTY.hashCode();
		else if(getType() == PushType.RESERVE_TITLE)
			return Objects.hash(contents);
		else if(getType() == PushType.DATE)
			return Objects.hash(sendDate);
		else
			return Objects.hash(messageKey, memberKey, contents, bookmark, important, searchContents, sendDate, read, reserveOpen, reserve, responseType, type);
	}

	@Override
	public String toString() {
		// Prints the raw contents, not the decoded text from getContents.
		return "MessageView{" +
				"m_arrReceiveMembers=" + receiveMembers +
				", m_arrReferMembers=" + referMembers +
				", m_arrHiddenMembers=" + hiddenMembers +
				", m_arrReceiveMemberList=" + receiveMemberList +
				", m_nMessageKey=" + messageKey +
				", m_nMemberKey=" + memberKey +
				", m_strContents='" + contents + '\'' +
				", m_bAttachFile=" + attachFile +
				", m_bCompress=" + compress +
				", m_bBookmark=" + bookmark +
				", m_bImportant=" + important +
				", m_strSearchContents='" + searchContents + '\'' +
				", m_nSendDate=" + sendDate +
				", m_bRead=" + read +
				", m_bReserveOpen=" + reserveOpen +
				", m_bReserve=" + reserve +
				", m_nResponseType=" + responseType +
				", m_nType=" + type +
				'}';
	}

	// 예외를 감싸지 않고 그대로 다시 던짐
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original Throwable, checked or not,
		// propagates unchanged without being wrapped.
		throw (T) thrown;
	}
}
