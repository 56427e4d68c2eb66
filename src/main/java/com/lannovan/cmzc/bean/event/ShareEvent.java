package com.lannovan.cmzc.bean.event;

/**
 * Share request: the share JSON text and the list type it comes from.
 */
public class ShareEvent {
    private String share;
    private int witch;

    public ShareEvent(String share, int witch) {
        this.share = share;
        this.witch = witch;
    }

    public String getShare() {
        return share;
    }

    public int getWitch() {
        return witch;
    }
}
