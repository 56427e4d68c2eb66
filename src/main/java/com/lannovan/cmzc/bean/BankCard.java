/*
 * Holds one card record as plain mutable fields with a getter and setter for each. It implements
 * Serializable, so an instance can be passed whole wherever Java serialization is used, and it
 * performs no checks of its own.
 */
package com.lannovan.cmzc.bean;

import java.io.Serializable;

public class BankCard implements Serializable {
	private int bankcardid;
	private String banktype;
	private String number;
	private float balance;
	private boolean lackofinfo;

	public int getBankcardid() {
		return bankcardid;
	}

	public void setBankcardid(int bankcardid) {
		this.bankcardid = bankcardid;
	}

	public String getBanktype() {
		return banktype;
	}

	public void setBanktype(String banktype) {
		this.banktype = banktype;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public boolean isLackofinfo() {
		return lackofinfo;
	}

	public void setLackofinfo(boolean lackofinfo) {
		this.lackofinfo = lackofinfo;
	}

	/**
	 * Reads the flag stored in the field declared at the end of the class; field order makes no
	 * difference to Java.
	 */
	public boolean isdefault() {
		return isdefault;
	}

	public void setIsdefault(boolean isdefault) {
		this.isdefault = isdefault;
	}

	private boolean isdefault;
}
