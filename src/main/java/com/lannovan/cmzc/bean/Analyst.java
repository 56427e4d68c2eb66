/*
 * Plain holder for an analyst's profile and activity counts. Each field has a getter and setter
 * that store and return the value as is, with no checks. Counts stay 0 and strings stay null until
 * a setter runs.
 */
package com.lannovan.cmzc.bean;

/**
 * Analyst profile, filled by BeanParser from the analyst list and detail responses.
 */
public class Analyst {
    private int id;
    private String name;
    private String avatar;
    /**
     * The short and full descriptions are separate strings, and nothing here derives one from the
     * other.
     */
    private String shortdescription;
    private String fulldescription;
    /**
     * topiccount and replycount are plain ints and are not computed from other fields.
     */
    private int topiccount;
    private int replycount;
    /**
     * Kept as text; no date parsing happens in this class.
     */
    private String lastpublished;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getShortdescription() {
        return shortdescription;
    }

    public void setShortdescription(String shortdescription) {
        this.shortdescription = shortdescription;
    }

    public String getFulldescription() {
        return fulldescription;
    }

    public void setFulldescription(String fulldescription) {
        this.fulldescription = fulldescription;
    }

    public int getTopiccount() {
        return topiccount;
    }

    public void setTopiccount(int topiccount) {
        this.topiccount = topiccount;
    }

    public int getReplycount() {
        return replycount;
    }

    public void setReplycount(int replycount) {
        this.replycount = replycount;
    }

    public String getLastpublished() {
        return lastpublished;
    }

    public void setLastpublished(String lastpublished) {
        this.lastpublished = lastpublished;
    }
}
