/*
 * Holds one list item with plain accessors: an id and a name as text, three float amounts, two int
 * codes, and a display text alongside the status code. No method derives one field from another,
 * so whoever sets the status code and its text must keep them in step.
 */
package com.lannovan.cmzc.bean;

public class HotUnderwritingModel {
    private String cpid;
    private String cpName;
    /**
     * A float holds about seven significant digits; for example, 1234567.89 is stored as
     * 1234567.875.
     */
    private float Amount;
    private float rongziJinDu;
    private float shengouAmount;
    private int cpStatus;
    private int cpIsEnable;
    private String cpStatusText;
    public String getCpid() {
		return cpid;
	}
	public void setCpid(String cpid) {
		this.cpid = cpid;
	}
	public String getCpName() {
		return cpName;
	}
	public void setCpName(String cpName) {
		this.cpName = cpName;
	}
	public float getAmount() {
		return Amount;
	}
	public void setAmount(float amount) {
		Amount = amount;
	}
	public float getRongziJinDu() {
		return rongziJinDu;
	}
	public void setRongziJinDu(float rongziJinDu) {
		this.rongziJinDu = rongziJinDu;
	}
	public float getShengouAmount() {
		return shengouAmount;
	}
	public void setShengouAmount(float shengouAmount) {
		this.shengouAmount = shengouAmount;
	}
	public int getCpStatus() {
		return cpStatus;
	}
	public void setCpStatus(int cpStatus) {
		this.cpStatus = cpStatus;
	}
	public int getCpIsEnable() {
		return cpIsEnable;
	}
	public void setCpIsEnable(int cpIsEnable) {
		this.cpIsEnable = cpIsEnable;
	}
	public String getCpStatusText() {
		return cpStatusText;
	}
	public void setCpStatusText(String cpStatusText) {
		this.cpStatusText = cpStatusText;
	}
}
