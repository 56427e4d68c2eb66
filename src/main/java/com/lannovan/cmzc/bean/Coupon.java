/*
 * Stores an id, an amount and a validity date. The amount and date stay strings, so any arithmetic
 * or date comparison is left to callers.
 */
package com.lannovan.cmzc.bean;

import java.io.Serializable;

/**
 * 优惠券，可序列化
 */
public class Coupon implements Serializable{
	private int couponid;
	private String amount;
	private String validitydate;
	
	/**
	 * The no-arg constructor leaves couponid at 0 and both strings null until the setters fill
	 * them.
	 */
	public Coupon() {
		super();
	}

	public Coupon(int couponid, String amount, String validitydate) {
		super();
		this.couponid = couponid;
		this.amount = amount;
		this.validitydate = validitydate;
	}

	public int getCouponid() {
		return couponid;
	}

	public void setCouponid(int couponid) {
		this.couponid = couponid;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getValiditydate() {
		return validitydate;
	}

	public void setValiditydate(String validitydate) {
		this.validitydate = validitydate;
	}
	
	
}
