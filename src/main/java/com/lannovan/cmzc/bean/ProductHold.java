/*
 * Serializable holder for one held position, so the whole object can be put into an Intent and
 * passed between screens. id and hyid have setters but no getters, and every other field can be
 * both read and written. Every field is a primitive or a String, so serialization needs no extra
 * handling.
 */
package com.lannovan.cmzc.bean;

import java.io.Serializable;

/**
 * Held position; travels to BusinessHoldDetailActivity in an Intent.
 */
public class ProductHold implements Serializable {
    private int id;
    private int hyid;
    private String pName;
    private String pCode;
    private int equity;
    /**
     * Stored apart from equity; no shown code ties the two values, so nothing here keeps
     * availableEquity at or below equity.
     */
    private int availableEquity;
    /**
     * Profit/loss, prices and market value are floats carrying float rounding;
     * proportionProfitLoss is stored as given and is not derived from the other fields.
     */
    private float floatingProfitLoss;
    private float costPrice;
    private float price;
    private float marketValue;
    private float proportionProfitLoss;

    public void setId(int id) {
        this.id = id;
    }

    public void setHyid(int hyid) {
        this.hyid = hyid;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getpCode() {
        return pCode;
    }

    public void setpCode(String pCode) {
        this.pCode = pCode;
    }

    public int getEquity() {
        return equity;
    }

    public void setEquity(int equity) {
        this.equity = equity;
    }

    public int getAvailableEquity() {
        return availableEquity;
    }

    public void setAvailableEquity(int availableEquity) {
        this.availableEquity = availableEquity;
    }

    public float getFloatingProfitLoss() {
        return floatingProfitLoss;
    }

    public void setFloatingProfitLoss(float floatingProfitLoss) {
        this.floatingProfitLoss = floatingProfitLoss;
    }

    public float getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(float costPrice) {
        this.costPrice = costPrice;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(float marketValue) {
        this.marketValue = marketValue;
    }

    public float getProportionProfitLoss() {
        return proportionProfitLoss;
    }

    public void setProportionProfitLoss(float proportionProfitLoss) {
        this.proportionProfitLoss = proportionProfitLoss;
    }
}
