/*
 * Simple holder for one subscriber's name, avatar, amount, quantity and creation time, with
 * setters and getters that pass values through unchanged.
 */
package com.lannovan.cmzc.bean;

/**
 * Subscriber row shown on a product detail page.
 */
public class Investor {
    private int id;
    private String username;
    private String useravatar;
    /**
     * amount is a String while quantity is an int, so the amount stays as received and gets no
     * numeric formatting here.
     */
    private String amount;
    private int quantity;
    private String created;

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUseravatar() {
        return useravatar;
    }

    public void setUseravatar(String useravatar) {
        this.useravatar = useravatar;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
