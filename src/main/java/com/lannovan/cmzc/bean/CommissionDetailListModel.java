/*
 * Holds one row of a detail list: a name, an amount, a second amount and a time, all kept as raw
 * strings. Each setter just replaces the stored value, and no field is parsed here.
 */
package com.lannovan.cmzc.bean;

public class CommissionDetailListModel {
	
	private String XingMing;
	private String jpamount;
	private String Amount_YongJin;
	private String jptime;
	public String getXingMing() {
		return XingMing;
	}
	public void setXingMing(String xingMing) {
		XingMing = xingMing;
	}
	public String getJpamount() {
		return jpamount;
	}
	public void setJpamount(String jpamount) {
		this.jpamount = jpamount;
	}
	public String getAmount_YongJin() {
		return Amount_YongJin;
	}
	public void setAmount_YongJin(String amount_YongJin) {
		Amount_YongJin = amount_YongJin;
	}
	public String getJptime() {
		return jptime;
	}
	public void setJptime(String jptime) {
		this.jptime = jptime;
	}
	
	
}
