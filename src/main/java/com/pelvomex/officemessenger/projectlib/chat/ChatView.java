/*
 * Carries the display state of one chat bubble: its room, member and chat keys, the raw contents,
 * the send time, the layout type and left/right type, and flags for time, profile, stop and resend
 * controls. The constructor gives every field a default, and the setters overwrite fields without
 * checks. getRoomName reads the contents as JSON each time it is called. toString dumps every
 * field, including the attached FileView through that class's own toString.
 */
package com.pelvomex.officemessenger.projectlib.chat;

import app.common.JsonParser;
import com.pelvomex.officemessenger.projectlib.file.FileView;

public class ChatView {

    private long m_nChatKey;                 //채팅키
    private long m_nRoomKey;                 //쪽지방키
    private long m_nMemberKey;               //멤버키(아이디)
    private String m_strContents;            //내용
    private long m_nEmoticonKey;             //이모티콘키
    private int m_nLogType;                  //값에 따라 좌우 말풍선 구분
    private boolean m_bAttachFile;           //첨부파일 유무
    private long m_nSendDate;                //메세지 받은 시간
    private int m_nType;                     //구분자
    private boolean m_bShowMemberProfile;    //멤버프로필
    private boolean m_bShowTime;             //시간출력 유무
    private boolean m_bChangeDate;           //날짜 출력 문자 메시지
    private boolean m_bChangeTime;           //다른시간 채팅
    private FileView m_stFileView;           //파일뷰
    private int m_nTag;
    private boolean m_bCancel;               //이전 채팅시 취소확인사용
    private boolean m_bStop;                 //이전 채팅시 중지확인사용
    private boolean m_bReSend;               //이전 채팅시 재전송확인사용


    /**
     * Every field gets an explicit start value here, so a freshly built view never holds a null
     * string for its contents.
     */
    public ChatView()
    {
        m_nChatKey = 0;
        m_nRoomKey = 0;
        m_nMemberKey = 0;
        m_strContents ="";
        m_nEmoticonKey = 0;
        m_nLogType = 0;
        m_bAttachFile = false;
        m_nSendDate = 0;
        // Starts at -1 rather than 0, so getType on a view whose setType was never called returns
        // -1.
        m_nType = -1;
        m_bShowMemberProfile = false;
        // Time display is on by default and stays on until setShowTime(false) is called.
        m_bShowTime = true;
        m_bChangeDate = false;
        m_bChangeTime = false;
        // getFileView returns null until setFileView is called, so callers have to check for null
        // before using it.
        m_stFileView = null;
        m_nTag = 0;
        m_bCancel = false;
        m_bStop = false;
        m_bReSend = false;
    }

    /**
     * 시간이미지 유무
     * @param bShowTime
     */
    public void setShowTime(boolean bShowTime) {
        m_bShowTime = bShowTime;
    }

    /**
     * 중단버튼 유무
     * @param bStop
     */
    public void setStop(boolean bStop) {
        m_bStop = bStop;
    }

    /**
     * fileview 구분자용도
     * @param nTag
     */
    public void setTag(int nTag) {
        m_nTag = nTag;
    }

    /**
     * 채팅말풍선 레이아웃
     * @param nType
     */
    public void setType(int nType) {
        m_nType = nType;
    }

    public boolean isShowMemberProfile() {
        return m_bShowMemberProfile;
    }

    public boolean isShowTime() {
        return m_bShowTime;
    }

    public long getChatKey() {
        return m_nChatKey;
    }

    public String getContents() {
        return m_strContents;
    }

    public long getEmoticonKey() {
        return m_nEmoticonKey;
    }

    public FileView getFileView() {
        return m_stFileView;
    }

    public int getLogType() {
        return m_nLogType;
    }

    public long getMemberKey() {
        return m_nMemberKey;
    }

    public boolean isReSend() {
        return m_bReSend;
    }

    public long getRoomKey() {
        return m_nRoomKey;
    }

    public long getSendDate() {
        return m_nSendDate;
    }

    public boolean isStop() {
        return m_bStop;
    }

    public int getTag() {
        return m_nTag;
    }

    public int getType() {
        return m_nType;
    }

    /**
     * m_strContents roomname 추출
     * @return
     */
    public String getRoomName()
    {
        // A new parser is built on every call, so the contents are parsed again each time and
        // nothing is cached.
        JsonParser oJsonParser = new JsonParser();

        // When parseObject reports failure, the method returns an empty string instead of
        // throwing.
        if(!oJsonParser.parseObject(m_strContents)) return "";
        // For example, contents of {"RoomName":"Sales"} yield Sales.
        return oJsonParser.getString("RoomName");
    }

    /**
     * true 다른시간 false 이전시간
     * @return
     */
    public boolean isChangeTime() {
        return m_bChangeTime;
    }

    /**
     * 문자날짜
     * @param bChangeDate
     */
    public void setChangeDate(boolean bChangeDate) {
        m_bChangeDate = bChangeDate;
    }

    /**
     * 문자시간
     * @param bChangeTime
     */
    public void setChangeTime(boolean bChangeTime) {
        m_bChangeTime = bChangeTime;
    }

    /**
     * 채팅키
     * @param nChatKey
     */
    public void setChatKey(long nChatKey) {
        m_nChatKey = nChatKey;
    }

    /**
     * 메세지내용
     * @param strContents
     */
    public void setContents(String strContents) {
        // The value is stored as given; getRoomName later depends on it being a JSON object.
        m_strContents = strContents;
    }

    /**
     * 이모티콘
     * @param nEmoticonKey
     */
    public void setEmoticonKey(long nEmoticonKey) {
        m_nEmoticonKey = nEmoticonKey;
    }

    /**
     * 파일view
     * @param oFileView
     */
    public void setFileView(FileView oFileView) {
        m_stFileView = oFileView;
    }

    /**
     * 좌우 말풍선 구분자
     * @param nLogType
     */
    public void setLogType(int nLogType) {
        m_nLogType = nLogType;
    }

    /**
     * 멤버키
     * @param nMemberKey
     */
    public void setMemberKey(long nMemberKey) {
        m_nMemberKey = nMemberKey;
    }

    /**
     * 재전송
     * @param bReSend
     */
    public void setReSend(boolean bReSend) {
        m_bReSend = bReSend;
    }

    /**
     * 토론방키
     * @param nRoomKey
     */
    public void setRoomKey(long nRoomKey) {
        m_nRoomKey = nRoomKey;
    }

    /**
     * 받은시간
     * @param nSendDate
     */
    public void setSendDate(long nSendDate) {
        m_nSendDate = nSendDate;
    }

    /**
     * 멤버프로필
     * @param bShowMemberProfile
     */
    public void setShowMemberProfile(boolean bShowMemberProfile) {
        m_bShowMemberProfile = bShowMemberProfile;
    }

    /**
     * String concatenation prints null when no FileView is attached.
     */
    @Override
    public String toString() {
        // Lists all eighteen fields under their m_ names; contents are wrapped in single quotes
        // but not escaped, so a quote inside them prints as is.
        return "ChatView{" +
                "m_nChatKey=" + m_nChatKey +
                ", m_nRoomKey=" + m_nRoomKey +
                ", m_nMemberKey=" + m_nMemberKey +
                ", m_strContents='" + m_strContents + '\'' +
                ", m_nEmoticonKey=" + m_nEmoticonKey +
                ", m_nLogType=" + m_nLogType +
                ", m_bAttachFile=" + m_bAttachFile +
                ", m_nSendDate=" + m_nSendDate +
                ", m_nType=" + m_nType +
                ", m_bShowMemberProfile=" + m_bShowMemberProfile +
                ", m_bShowTime=" + m_bShowTime +
                ", m_bChangeDate=" + m_bChangeDate +
                ", m_bChangeTime=" + m_bChangeTime +
                ", m_stFileView=" + m_stFileView +
                ", m_nTag=" + m_nTag +
                ", m_bCancel=" + m_bCancel +
                ", m_bStop=" + m_bStop +
                ", m_bReSend=" + m_bReSend +
                '}';
    }
}
