package com.lannovan.cmzc.bean.event;

/**
 * Asks for the picture picker; which names the asking form: "1" issuer, "2" sponsor, "3" manager.
 */
public class PicPoupEvent {
    private String which;

    public PicPoupEvent(String which) {
        this.which = which;
    }

    public String getWhich() {
        return which;
    }
}
