/*
 * Serializable so that a Topic holding a list of these can itself be serialized into an Intent.
 * replyid can be set but has no getter, and the four text fields have both getter and setter.
 */
package com.lannovan.cmzc.bean;

import java.io.Serializable;

/**
 * Reply inside a Topic.
 */
public class Reply implements Serializable {
    /**
     * Stays 0 until set.
     */
    private int replyid;
    private String username;
    private String useravatar;
    private String content;
    private String created;

    public void setReplyid(int replyid) {
        this.replyid = replyid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUseravatar() {
        return useravatar;
    }

    public void setUseravatar(String useravatar) {
        this.useravatar = useravatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
