/*
 * Holds one order record: identifiers, product name and code, direction, requested price and
 * volume, a second volume field, a reason text, a status code, and the order date and time. All
 * fields are ints, floats or Strings, so default Java serialization covers the object. Values pass
 * through the setters and getters unchanged.
 */
package com.lannovan.cmzc.bean;

import java.io.Serializable;

/**
 * Order (entrustment) record; travels to BusinessEntrustDetailActivity in an Intent.
 */
public class Entrust implements Serializable {
    private int id;
    private String orderNum;
    private int hyid;
    private String pName;
    private String pCode;
    private int direction;
    /**
     * orderPrice and orderVolume hold what was requested. volume is a separate int, and this class
     * keeps no rule tying it to orderVolume.
     */
    private float orderPrice;
    private int orderVolume;
    private int volume;
    private String reason;
    /**
     * Status is an int code whose values are not interpreted here.
     */
    private int status;
    /**
     * The order date and time arrive and stay as separate strings.
     */
    private String orderDate;
    private String orderTime;

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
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

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public float getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(float orderPrice) {
        this.orderPrice = orderPrice;
    }

    public int getOrderVolume() {
        return orderVolume;
    }

    public void setOrderVolume(int orderVolume) {
        this.orderVolume = orderVolume;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }
}
