/*
 * Serializable bean holding one prize record, mostly as strings plus two int counters, with plain
 * accessors and no logic. The amount and time fields are kept as text, so any numeric or date use
 * needs parsing outside this class.
 */
package com.lannovan.cmzc.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape;
 * adding, removing or retyping a field changes it and stops earlier serialized instances from
 * being read back.
 */
public class Prize implements Serializable{
    private  String pName;
    private  String jyCode;
    private  String jptime;
    private  String phtime;
    private  String jpamount;
    private  String jpamountForSucess;
    /**
     * Both int fields start at 0 when never set, which cannot be told apart from an explicit 0.
     */
    private  int numCount;
    /**
     * Kept independently of zqList; no code here ties this count to that string's contents.
     */
    private int zqNum;
    private String zqList;

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getJyCode() {
        return jyCode;
    }

    public void setJyCode(String jyCode) {
        this.jyCode = jyCode;
    }

    public String getJptime() {
        return jptime;
    }

    public void setJptime(String jptime) {
        this.jptime = jptime;
    }

    public String getPhtime() {
        return phtime;
    }

    public void setPhtime(String phtime) {
        this.phtime = phtime;
    }

    public String getJpamount() {
        return jpamount;
    }

    public void setJpamount(String jpamount) {
        this.jpamount = jpamount;
    }

    public String getJpamountForSucess() {
        return jpamountForSucess;
    }

    public void setJpamountForSucess(String jpamountForSucess) {
        this.jpamountForSucess = jpamountForSucess;
    }

    public int getNumCount() {
        return numCount;
    }

    public void setNumCount(int numCount) {
        this.numCount = numCount;
    }

    public int getZqNum() {
        return zqNum;
    }

    public void setZqNum(int zqNum) {
        this.zqNum = zqNum;
    }

    public String getZqList() {
        return zqList;
    }

    public void setZqList(String zqList) {
        this.zqList = zqList;
    }
}
