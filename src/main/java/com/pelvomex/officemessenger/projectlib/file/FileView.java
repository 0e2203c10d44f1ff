/*
 * Describes one file or folder sent in chat: its keys, sender and receiving members, name, path,
 * extension, size, send time, request and preview flags, and transfer percent. setFileKey keeps
 * the BaseEntity id equal to the file key. clone returns a field-by-field copy of the object.
 * Whether a document preview applies combines this instance's flag with the session-wide setting
 * read from SessionState.
 */
package com.pelvomex.officemessenger.projectlib.file;

import com.pelvomex.officemessenger.projectlib.BaseEntity;
import com.pelvomex.officemessenger.projectlib.SessionState;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class FileView  extends BaseEntity implements Cloneable {

    private long fileKey;                   //파일 키
    private long parentFileKey;             //부모파일 키
    private long memberKey;                 //내 키
    /**
     * Not set by the constructor, so getReceiveMembers returns null until setReceiveMembers is
     * called.
     */
    private List<Long> receiveMembers;                  //받을 멤버들 키
    private long key;                       //채팅 키
    private String type;	         		//파일 구분
    private String fileName;      			//파일 이름
    private String filePath;                //파일 경로
    private String extension;              //확장자
    private long fileSize;                  //파일 사이즈
    private long sendDate; 					//전송 시간
    private boolean file;                   //파일 업로드 다운로드
    private boolean request;                //요청파일
    private boolean docPreview;             //doc로 실행할지 구분
    private int percent;                    //파일 진행도

    public FileView() {
        fileKey = 0;
        parentFileKey = 0;
        memberKey = 0;
        key = 0;
        type = "";
        fileName = "";
        filePath = "";
        extension = "";
        fileSize = 0;
        sendDate = 0;
        // Read through isFile; flip it with setFile(false) to mark the entry as a folder.
        file = true;        //true:파일, false:폴더
        request = false;
        docPreview = false;
        percent = 0;
    }

    /**
     * clone
     * @return
     */
    @Override
    @NotNull
    public FileView clone() {
        try {
            // Object.clone copies fields shallowly, so the clone shares the same receiveMembers
            // list, and adding to it through one copy shows in the other.
            return (FileView) super.clone();
        } catch (Throwable e) {
            // Rethrows whatever clone raised without wrapping it, so the caller sees the original
            // exception type.
            throw sneakyThrow(e);
        }
    }

    /**
     * 검사 예외를 감싸지 않고 그대로 다시 던진다
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // This cast to T is unchecked, so the compiler does not force callers to declare a checked
        // exception. The declared RuntimeException return only lets callers write throw
        // sneakyThrow(e); the method itself never returns.
        throw (T) thrown;
    }

    /**
     * 요청파일
     * @param request
     */
    public void setRequest(boolean request) {
        this.request = request;
    }

    /**
     * 파일 보낸 시간
     * @param nSendDate
     */
    public void setSendDate(long nSendDate) {
        sendDate = nSendDate;
    }

    public String getExtension() {
        return extension;
    }

    public long getFileKey() {
        return fileKey;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getMemberKey() {
        return memberKey;
    }

    public int getPercent() {
        return percent;
    }

    public List<Long> getReceiveMembers() {
        return receiveMembers;
    }

    public long getSendDate() {
        return sendDate;
    }

    public boolean isDocPreview() {
        // True only when both this instance's flag and the session setting are on;
        // setDocPreview(true) still reads false while SessionState.isDocPreview() is false.
        return docPreview && SessionState.isDocPreview();
    }

    public boolean isFile() {
        return file;
    }

    public boolean isRequest() {
        return request;
    }

    public void setDocPreview(boolean docPreview) {
        this.docPreview = docPreview;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFile(boolean file) {
        this.file = file;
    }

    public void setFileKey(long fileKey) {
        this.fileKey = fileKey;
        // Keeps the BaseEntity id equal to the file key, so setFileKey(7) makes both 7.
        setId(this.fileKey);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setMemberKey(long memberKey) {
        this.memberKey = memberKey;
    }

    public void setParentFileKey(long parentFileKey) {
        this.parentFileKey = parentFileKey;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setReceiveMembers(List<Long> receiveMembers) {
        this.receiveMembers = receiveMembers;
    }

    /**
     * Changing a hashed field after the object is placed in a hash-based collection changes its
     * hash.
     */
    @Override
    public int hashCode() {
        // Hashes twelve fields but not request, docPreview or percent, so progress updates through
        // setPercent leave the hash unchanged. The list is hashed by its contents.
        return Objects.hash(fileKey, parentFileKey, memberKey, receiveMembers, key, type, fileName, filePath, extension, fileSize, sendDate, file);
    }

    /**
     * The labels use m_-prefixed names that differ from the field names, so searches in log output
     * have to use the printed labels.
     */
    @Override
    public String toString() {
        return "FileView{" +
                "m_nFileKey=" + fileKey +
                ", m_nPFileKey=" + parentFileKey +
                ", m_nMemberKey=" + memberKey +
                ", m_arrReceiveMember=" + receiveMembers +
                ", m_nKey=" + key +
                ", m_strType='" + type + '\'' +
                ", m_strFileName='" + fileName + '\'' +
                ", m_strFilePath='" + filePath + '\'' +
                ", m_strExtension='" + extension + '\'' +
                ", m_nFileSize=" + fileSize +
                ", m_nSendDate=" + sendDate +
                ", m_bFile=" + file +
                ", m_bRequest=" + request +
                ", m_bDocPreView=" + docPreview +
                ", m_nPercent=" + percent +
                '}';
    }
}
