/*
 * Groups three amount values, all stored as strings exactly as given, behind getters and setters;
 * nothing here parses them or checks that they add up.
 */
package com.lannovan.cmzc.bean;

public class CommisionModel {
	private String Amount_YJ_Total;

	private String Amount_YJ_YJS;

	private String Amount_YJ_WJS;

	public String getAmount_YJ_Total() {
		return Amount_YJ_Total;
	}

	public void setAmount_YJ_Total(String amount_YJ_Total) {
		Amount_YJ_Total = amount_YJ_Total;
	}

	public String getAmount_YJ_YJS() {
		return Amount_YJ_YJS;
	}

	public void setAmount_YJ_YJS(String amount_YJ_YJS) {
		Amount_YJ_YJS = amount_YJ_YJS;
	}

	public String getAmount_YJ_WJS() {
		return Amount_YJ_WJS;
	}

	public void setAmount_YJ_WJS(String amount_YJ_WJS) {
		Amount_YJ_WJS = amount_YJ_WJS;
	}
	
}
