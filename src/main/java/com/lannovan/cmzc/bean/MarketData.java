/*
 * Plain holder for one chart point: product code, date and time, open, close, high and low, count,
 * amount, price, and an int type. Getters and setters copy values in and out with no numeric
 * conversion.
 */
package com.lannovan.cmzc.bean;

/**
 * One intraday or period point; values are kept as strings, as read and stored.
 */
public class MarketData {
    private int id;
    private String code;
    private String date;
    private String time;
    private String open;
    private String close;
    /**
     * max and min are the point's high and low, held as text like the other prices. Callers must
     * parse them before comparing, because string order is not numeric order: "9.5" sorts after
     * "10.2".
     */
    private String max;
    private String min;
    private String count;
    private String amount;
    private String price;
    /**
     * type is the only int value besides id, and its codes are not defined in this class.
     */
    private int type;

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
