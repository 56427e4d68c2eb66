/*
 * Holds one list row of six string values: an id, a title, a percent, an amount, a status and a
 * second amount. Every value stays text, so callers that compute with them must parse them first.
 */
package com.lannovan.cmzc.bean;

public class CommissionListModel {
	private String zid;
	private String cpTitle;
	/**
	 * Kept exactly as given; nothing here adds or strips a percent sign.
	 */
	private String Percent;
	private String Amount_YongJin;
	private String JieSuanStatus;
	private String Amount_SX;
	public String getZid() {
		return zid;
	}
	public void setZid(String zid) {
		this.zid = zid;
	}
	public String getCpTitle() {
		return cpTitle;
	}
	public void setCpTitle(String cpTitle) {
		this.cpTitle = cpTitle;
	}
	public String getPercent() {
		return Percent;
	}
	public void setPercent(String percent) {
		Percent = percent;
	}
	public String getAmount_YongJin() {
		return Amount_YongJin;
	}
	public void setAmount_YongJin(String amount_YongJin) {
		Amount_YongJin = amount_YongJin;
	}
	public String getJieSuanStatus() {
		return JieSuanStatus;
	}
	public void setJieSuanStatus(String jieSuanStatus) {
		JieSuanStatus = jieSuanStatus;
	}
	public String getAmount_SX() {
		return Amount_SX;
	}
	public void setAmount_SX(String amount_SX) {
		Amount_SX = amount_SX;
	}
	
	
}
