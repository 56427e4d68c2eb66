/*
 * Holds one quote with getters and setters only; parsing of the record happens elsewhere, and no
 * field is derived from another.
 */
package com.lannovan.cmzc.bean;

/**
 * Quote row from a "code,name,price,range,change" record.
 */
public class Market {
    private String pCode;
    private String pName;
    private float price;
    /**
     * MarketListAdapter reads range as a percentage: it appends "%" and picks the colour from the
     * sign. change is a separate value.
     */
    private float range;
    private float change;

    public String getpCode() {
        return pCode;
    }

    public void setpCode(String pCode) {
        this.pCode = pCode;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getRange() {
        return range;
    }

    public void setRange(float range) {
        this.range = range;
    }

    public float getChange() {
        return change;
    }

    public void setChange(float change) {
        this.change = change;
    }
}
