/*
 * Event wrapping one JSON string, given at construction and replaceable through the setter.
 */
package com.lannovan.cmzc.bean.event;

public class CodeEvent {
    /**
     * Package-private, so same-package code can read or change it without the accessors.
     */
    String codeJson;

    public CodeEvent(String codeJson) {
        this.codeJson = codeJson;
    }

    public String getCodeJson() {
        return codeJson;
    }

    public void setCodeJson(String codeJson) {
        this.codeJson = codeJson;
    }
}
