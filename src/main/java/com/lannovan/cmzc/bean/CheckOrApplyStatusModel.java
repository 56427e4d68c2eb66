/*
 * Carries an int status, a time kept as text and a free-text note through plain getters and
 * setters, with no parsing or validation.
 */
package com.lannovan.cmzc.bean;

public class CheckOrApplyStatusModel {
	private int Status;
	private String CheckTime;
	private String beizhu;
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	
	public String getCheckTime() {
		return CheckTime;
	}
	public void setCheckTime(String checkTime) {
		CheckTime = checkTime;
	}
	public String getBeizhu() {
		return beizhu;
	}
	public void setBeizhu(String beizhu) {
		this.beizhu = beizhu;
	}
	
}
