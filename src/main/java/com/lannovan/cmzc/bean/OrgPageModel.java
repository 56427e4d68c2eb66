/*
 * Holds the figures for one organisation page as eleven strings: an id, a name and a photo value
 * sharing one prefix, a type, three counts, three amounts and a short name. Every numeric figure
 * stays text, so values arrive exactly as formatted upstream, and any sum or comparison must parse
 * them first. The getters and setters only store and return; nothing validates or converts.
 */
package com.lannovan.cmzc.bean;

public class OrgPageModel {
    private String THJLID;
    private String THJLName;
    private String THJLPhotoPic;
    private String OrgType;
    private String Amount_Lj;
    private String Tzr_Count;
    private String YongJin;
    /**
     * Counts such as this one are strings, so "10" sorts before "9" when compared as text; parse
     * them with Integer.parseInt before ordering.
     */
    private String ProjectCount;
    private String YouZhiProjectCount;
    private String YongJin_Today;
    private String OrgJianCheng;

    public String getTHJLID() {
        return THJLID;
    }

    /**
     * The parameter has the same upper-case name as the field, so this.THJLID is needed to reach
     * the field.
     */
    public void setTHJLID(String THJLID) {
        this.THJLID = THJLID;
    }

    public String getTHJLName() {
        return THJLName;
    }

    public void setTHJLName(String THJLName) {
        this.THJLName = THJLName;
    }

    public String getOrgType() {
        return OrgType;
    }

    public void setOrgType(String orgType) {
        OrgType = orgType;
    }

    public String getAmount_Lj() {
        return Amount_Lj;
    }

    public void setAmount_Lj(String amount_Lj) {
        Amount_Lj = amount_Lj;
    }

    public String getTzr_Count() {
        return Tzr_Count;
    }

    public void setTzr_Count(String tzr_Count) {
        Tzr_Count = tzr_Count;
    }

    public String getYongJin() {
        return YongJin;
    }

    public void setYongJin(String yongJin) {
        YongJin = yongJin;
    }

    public String getTHJLPhotoPic() {
        return THJLPhotoPic;
    }

    public void setTHJLPhotoPic(String THJLPhotoPic) {
        this.THJLPhotoPic = THJLPhotoPic;
    }

    public String getProjectCount() {
        return ProjectCount;
    }

    public void setProjectCount(String projectCount) {
        ProjectCount = projectCount;
    }

    public String getYouZhiProjectCount() {
        return YouZhiProjectCount;
    }

    public void setYouZhiProjectCount(String youZhiProjectCount) {
        YouZhiProjectCount = youZhiProjectCount;
    }

    public String getYongJin_Today() {
        return YongJin_Today;
    }

    public void setYongJin_Today(String yongJin_Today) {
        YongJin_Today = yongJin_Today;
    }

    public String getOrgJianCheng() {
        return OrgJianCheng;
    }

    public void setOrgJianCheng(String orgJianCheng) {
        OrgJianCheng = orgJianCheng;
    }
}
