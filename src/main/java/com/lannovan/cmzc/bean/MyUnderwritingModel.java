/*
 * Holds one entry with two ids, two float amounts, and text fields for status, name, picture, a
 * rate, and an organisation name and id. Here the status is a string, whereas HotUnderwritingModel
 * keeps cpStatus as an int. The accessors only store and return values.
 */
package com.lannovan.cmzc.bean;

public class MyUnderwritingModel {
	private String cpId;
	private String zid;
	/**
	 * Both amounts are floats that default to 0 when never set, so an unset amount cannot be told
	 * apart from a real zero.
	 */
	private float Amount_CX;
	private float Amount_SX;
	private String cpStatus;
	private String cpName;
	private String cpPic;
	private String yq_nlv;
	private String LingTouOrgName;
	private String ltOrgHyid;

	public String getZid() {
		return zid;
	}

	public void setZid(String zid) {
		this.zid = zid;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public float getAmount_CX() {
		return Amount_CX;
	}

	public void setAmount_CX(float amount_CX) {
		Amount_CX = amount_CX;
	}

	public float getAmount_SX() {
		return Amount_SX;
	}

	public void setAmount_SX(float amount_SX) {
		Amount_SX = amount_SX;
	}

	public String getCpStatus() {
		return cpStatus;
	}

	public void setCpStatus(String cpStatus) {
		this.cpStatus = cpStatus;
	}

	public String getCpName() {
		return cpName;
	}

	public void setCpName(String cpName) {
		this.cpName = cpName;
	}

	public String getCpPic() {
		return cpPic;
	}

	public void setCpPic(String cpPic) {
		this.cpPic = cpPic;
	}

	public String getYq_nlv() {
		return yq_nlv;
	}

	public void setYq_nlv(String yq_nlv) {
		this.yq_nlv = yq_nlv;
	}

	public String getLingTouOrgName() {
		return LingTouOrgName;
	}

	public void setLingTouOrgName(String lingTouOrgName) {
		LingTouOrgName = lingTouOrgName;
	}

	public String getLtOrgHyid() {
		return ltOrgHyid;
	}

	public void setLtOrgHyid(String ltOrgHyid) {
		this.ltOrgHyid = ltOrgHyid;
	}

}
