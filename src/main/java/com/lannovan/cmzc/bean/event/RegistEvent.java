/*
 * Event wrapping one JSON string, given at construction and replaceable through the setter.
 */
package com.lannovan.cmzc.bean.event;

public class RegistEvent {
    /**
     * Package-private, so same-package code can bypass the accessors.
     */
    String RegistJson;

    public RegistEvent(String registJson) {
        RegistJson = registJson;
    }

    public String getRegistJson() {
        return RegistJson;
    }

    public void setRegistJson(String registJson) {
        RegistJson = registJson;
    }
}
