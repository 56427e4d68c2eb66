/*
 * Carries one executed deal: order number, product, direction, price, volume, money amount,
 * commission and fees, status, and the contract date and time. Every field is an int, float or
 * String, so default Java serialization writes the whole object. Setters store values as given,
 * and getters return them unchanged.
 */
package com.lannovan.cmzc.bean;

import java.io.Serializable;

/**
 * Executed deal (fill) of an order; travels to BusinessDealDetailActivity in an Intent.
 */
public class DealOrder implements Serializable {
    private int id;
    private int hyid;
    private String orderNum;
    private String pName;
    private String pCode;
    /**
     * Direction is an int code whose meanings are not defined in this class.
     */
    private int direction;
    /**
     * Price and amount are separate floats; amount is stored as given, not computed from price
     * times volume.
     */
    private float price;
    private int volume;
    private float amount;
    /**
     * Commission and the two other fee fields are kept apart, and no total of them is stored here.
     */
    private float commission;
    private float otherFee;
    private float transferFee;
    private int status;
    /**
     * The deal's date and time are held as two separate strings.
     */
    private String contractDate;
    private String contractTime;

    public void setId(int id) {
        this.id = id;
    }

    public void setHyid(int hyid) {
        this.hyid = hyid;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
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

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getCommission() {
        return commission;
    }

    public void setCommission(float commission) {
        this.commission = commission;
    }

    public void setOtherFee(float otherFee) {
        this.otherFee = otherFee;
    }

    public void setTransferFee(float transferFee) {
        this.transferFee = transferFee;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContractDate() {
        return contractDate;
    }

    public void setContractDate(String contractDate) {
        this.contractDate = contractDate;
    }

    public String getContractTime() {
        return contractTime;
    }

    public void setContractTime(String contractTime) {
        this.contractTime = contractTime;
    }
}
