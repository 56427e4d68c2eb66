/*
 * Event carrying either a message or an int type, chosen by which constructor is called.
 */
package com.lannovan.cmzc.bean.event;

public class OrgApplyEvent {
    private String eventMsg;
    private int type;
    public OrgApplyEvent(String eventMsg) {
        this.eventMsg = eventMsg;
    }

    /**
     * Only type is set here, so eventMsg stays null; the string constructor likewise leaves type
     * at 0.
     */
    public OrgApplyEvent(int type) {
        this.type = type;
    }

    public String getEventMsg() {
        return eventMsg;
    }

    public void setEventMsg(String eventMsg) {
        this.eventMsg = eventMsg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
