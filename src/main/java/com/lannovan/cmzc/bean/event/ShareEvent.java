package com.lannovan.cmzc.bean.event;

/**
 * Share request: the share JSON text and the list type it comes from.
 */
public class ShareEvent {
    private String share;
    private int which;

    public ShareEvent(String share, int which) {
        this.share = share;
        this.which = which;
    }

    public String getShare() {
        return share;
    }

    public int getWhich() {
        return which;
    }
}
