/*
 * Holds one detail row: a name, an amount and a time as strings plus an int flag, with plain
 * accessors that store and return values unchanged.
 */
package com.lannovan.cmzc.bean;

public class OrgProductDetailListModel {
    private String sname;
    private String jpamount;
    private String jptime;
    /**
     * Declared as an int rather than a boolean, so any value it is given is kept as is; it
     * defaults to 0 when never set.
     */
    private int IsLingTouOrg;
    public String getSname() {
        return sname;
    }
    public void setSname(String sname) {
        this.sname = sname;
    }
    public String getJpamount() {
        return jpamount;
    }
    public void setJpamount(String jpamount) {
        this.jpamount = jpamount;
    }
    public String getJptime() {
        return jptime;
    }
    public void setJptime(String jptime) {
        this.jptime = jptime;
    }
    public int getIsLingTouOrg() {
        return IsLingTouOrg;
    }
    public void setIsLingTouOrg(int isLingTouOrg) {
        IsLingTouOrg = isLingTouOrg;
    }
}
