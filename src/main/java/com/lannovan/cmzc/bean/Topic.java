/*
 * Serializable topic record holding author details, title, content, creation time and the list of
 * Reply objects, all with getters and setters. Serializing a Topic also serializes each Reply in
 * its list, which is why Reply is Serializable too. The list is declared as ArrayList rather than
 * List because ArrayList is Serializable and a plain List type is not guaranteed to be.
 */
package com.lannovan.cmzc.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Opinion or question with its replies; travels in an Intent.
 */
public class Topic implements Serializable {
    /**
     * Both ids stay 0 until set.
     */
    private int topicid;
    private int userid;
    private String username;
    private String useravatar;
    private String userphoto;
    private String usermemo;
    private String title;
    private String content;
    private String created;
    /**
     * Null until setReplies is called; getReplies returns this same list object rather than a
     * copy, so changes made through it alter the topic.
     */
    private ArrayList<Reply> replies;

    public int getTopicid() {
        return topicid;
    }

    public void setTopicid(int topicid) {
        this.topicid = topicid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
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

    public String getUserphoto() {
        return userphoto;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }

    public String getUsermemo() {
        return usermemo;
    }

    public void setUsermemo(String usermemo) {
        this.usermemo = usermemo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public ArrayList<Reply> getReplies() {
        return replies;
    }

    public void setReplies(ArrayList<Reply> replies) {
        this.replies = replies;
    }
}
