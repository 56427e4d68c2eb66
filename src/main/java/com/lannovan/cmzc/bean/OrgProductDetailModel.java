/*
 * Mutable bean for one product row: a title string, three float figures and an id string, read and
 * written through plain getter/setter pairs. Nothing here validates a value or derives one from
 * another, and unset floats read as 0.
 */
package com.lannovan.cmzc.bean;

public class OrgProductDetailModel {
    private String cpTitle;
    private float Amount;
    private float Amount_SG;
    /**
     * Stored exactly as given; nothing here computes it from Amount or Amount_SG or checks its
     * range, so keeping them consistent is up to whoever fills the bean.
     */
    private float Percent;
    private String ltOrgHyid;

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

    public float getAmount_SG() {
        return Amount_SG;
    }

    public void setAmount_SG(float amountSG) {
        Amount_SG = amountSG;
    }


    public String getLtOrgHyid() {
        return ltOrgHyid;
    }

    public void setLtOrgHyid(String ltOrgHyid) {
        this.ltOrgHyid = ltOrgHyid;
    }

    public float getPercent() {
        return Percent;
    }

    public void setPercent(float percent) {
        Percent = percent;
    }
}
