/*
 * Holds one item's id, title, description, picture, link and created text; the accessors store and
 * return values unchanged.
 */
package com.lannovan.cmzc.bean;

/**
 * News, notice or opinion item.
 */
public class News {
    private int id;
    private String title;
    private String description;
    private String picture;
    private String link;
    /**
     * The notice adapters display only the first 10 characters of created, so that prefix is what
     * users see in those lists.
     */
    private String created;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
