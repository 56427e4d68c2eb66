/*
 * Plain holder for one stored message: local row id, nid, read flag, title, url and datetime, each
 * passed unchanged through its getter and setter.
 */
package com.lannovan.cmzc.bean;

/**
 * Message kept in the local message table; isRead is 0 for unread, 1 for read.
 */
public class Msg {
    private int id;
    private int nid;
    /**
     * Kept as an int, so nothing here limits it to 0 or 1; a new Msg starts at 0 until setIsRead
     * runs.
     */
    private int isRead;
    private String title;
    private String url;
    private String datetime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
