/*
 * Holds one product row: an id and a title as text, three float values and a status string, with
 * getters and setters that do nothing else. The percent is stored as given and is never derived
 * from the two amounts, so a caller that relies on it must supply a value consistent with them.
 */
package com.lannovan.cmzc.bean;

public class OrgLedProductModel {
    private String pid;
    private String cpTitle;
    private float Amount;
    private float LingTouAmount;
    private float LingTouPercent;
    private String ProdeuctStatus;
    public String getPid() {
        return pid;
    }
    public void setPid(String pid) {
        this.pid = pid;
    }
    public String getCpTitle() {
        return cpTitle;
    }
    public void setCpTitle(String cpTitle) {
        this.cpTitle = cpTitle;
    }
    public float getAmount() {
        return Amount;
    }
    public void setAmount(float amount) {
        Amount = amount;
    }
    public float getLingTouAmount() {
        return LingTouAmount;
    }
    public void setLingTouAmount(float lingTouAmount) {
        LingTouAmount = lingTouAmount;
    }
    public float getLingTouPercent() {
        return LingTouPercent;
    }
    public void setLingTouPercent(float lingTouPercent) {
        LingTouPercent = lingTouPercent;
    }
    public String getProdeuctStatus() {
        return ProdeuctStatus;
    }
    public void setProdeuctStatus(String prodeuctStatus) {
        ProdeuctStatus = prodeuctStatus;
    }
}
