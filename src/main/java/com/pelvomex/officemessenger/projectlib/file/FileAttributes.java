/*
 * Plain holder for a file's title, location, name, type, byte size, and lock, shared and read-only
 * flags. The constructor sets every string to empty and every flag to false, so no getter returns
 * null before a setter runs. Setters store values unchecked, so a null string or a negative size
 * passed in is kept as given.
 */
package com.pelvomex.officemessenger.projectlib.file;

public class FileAttributes {

    private String title;       //제목
    private String path;        //실제 파일 위치
    private String fileName;    //파일이름
    private String type;		//파일 타입
    /**
     * Whatever long setSize receives is kept here, including negative values.
     */
    private long size;			//파일 사이즈 (byte)
    private boolean locked;		//lock 구분
    private boolean shared;     //protect 구분
    private boolean readOnly;

    public FileAttributes() {
        title = "";
        path = "";
        fileName = "";
        type = "";
        size = 0;
        locked = false;
        shared = false;
        readOnly = false;
    }

    /**
     * 파일 타입
     * @return
     */
    public String getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    /**
     * The getter uses a get prefix on a boolean, so callers look for getShared, not isShared.
     */
    public boolean getShared() {
        return shared;
    }

    public boolean getLocked() {
        return locked;
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The parameter is named is; the value goes straight into the shared field.
     */
    public void setShared(boolean is) {
        this.shared = is;
    }

    public void setLocked(boolean is) {
        this.locked = is;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
