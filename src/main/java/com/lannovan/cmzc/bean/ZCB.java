/*
 * Holder for one fund row of the fund list. picture, income and increaserate can be set but have
 * no getters, so only the other eight fields can be read back. Income, profit/loss, price and
 * increase rate are floats, while redemption period and people count are ints.
 */
package com.lannovan.cmzc.bean;

/**
 * Fund product row of the fund list.
 */
public class ZCB {
    private int id;
    private String title;
    private String description;
    private String picture;
    /**
     * Unlike the text income field in Product, income here is a float, so a value cannot be copied
     * between the two classes without conversion.
     */
    private float income;
    private String incometype;
    private float floatingprofitloss;
    private float price;
    /**
     * An int, so a fractional period cannot be stored; it stays 0 until set.
     */
    private int redemptionperiod;
    private float increaserate;
    private int peopleNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setIncome(float income) {
        this.income = income;
    }

    public String getIncometype() {
        return incometype;
    }

    public void setIncometype(String incometype) {
        this.incometype = incometype;
    }

    public float getFloatingprofitloss() {
        return floatingprofitloss;
    }

    public void setFloatingprofitloss(float floatingprofitloss) {
        this.floatingprofitloss = floatingprofitloss;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getRedemptionperiod() {
        return redemptionperiod;
    }

    public void setRedemptionperiod(int redemptionperiod) {
        this.redemptionperiod = redemptionperiod;
    }

    public void setIncreaserate(float increaserate) {
        this.increaserate = increaserate;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(int peopleNum) {
        this.peopleNum = peopleNum;
    }
}
