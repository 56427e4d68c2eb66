/*
 * Holds one banner post filled through its setters; only the picture url and the link can be read
 * back, while id and title are stored without getters.
 */
package com.lannovan.cmzc.bean;

/**
 * Banner post: picture url and the link it opens.
 */
public class Post {
    private String id;
    private String url;
    private String link;
    private String title;

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
