/*
 * Plain data holder for one subscription product, with a matching getter and setter for every
 * field except starttime, which can be set but not read back. Amounts, income, progress, deadlines
 * and times are kept as text exactly as given, while id, growth value, sold count, start quantity
 * and live id are ints, price is a float and cansubscribe is a boolean. Nothing is checked or
 * converted on the way in or out, so any parsing or validation is left to the code that reads
 * these values.
 */
package com.lannovan.cmzc.bean;

/**
 * Subscription product, from the product list and detail responses.
 */
public class Product {
    /**
     * Stays 0 until set, so an int id cannot tell a missing id apart from a real 0.
     */
    private int id;
    private String title;
    private String description;
    private String detaileddescription;
    private String picture;
    private String typename;
    private String tradecode;
    /**
     * Both amounts are strings, so comparing them or working out a share of the target needs
     * parsing first; an amount that was never set stays null.
     */
    private String targetamount;
    private String currentamount;
    private String income;
    private String incometype;
    private String fixedincomedistribution;
    private String floatincomedistribution;
    private String position;
    private int growthvalue;
    private String deadline;
    /**
     * Progress is text as well, not a number, so it has to be parsed before it can drive a bar or
     * be compared.
     */
    private String progress;
    private int soldcount;
    /**
     * Float price, so values such as 0.1 are not exact and totals built from it can drift by small
     * rounding amounts.
     */
    private float price;
    /**
     * Starting quantity is an int that defaults to 0, so an unset value reads as no minimum rather
     * than as missing.
     */
    private int startquantity;
    private String openingdeadline;
    private String issuer;
    private String leadinvestorname;
    private String sponsorname;
    private String bank;
    /**
     * Write-only: there is no getter, so the start time cannot be read back through this class.
     */
    private String starttime;
    private String endtime;
    private String status;
    /**
     * Defaults to false until set, so a product built without this value reads as not
     * subscribable.
     */
    private boolean cansubscribe;
    private String jyCode;
    /**
     * 0 until set, alongside liveUrl, which stays null until set.
     */
    private int liveID;
    private String liveUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetaileddescription() {
        return detaileddescription;
    }

    public void setDetaileddescription(String detaileddescription) {
        this.detaileddescription = detaileddescription;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getTradecode() {
        return tradecode;
    }

    public void setTradecode(String tradecode) {
        this.tradecode = tradecode;
    }

    public String getTargetamount() {
        return targetamount;
    }

    public void setTargetamount(String targetamount) {
        this.targetamount = targetamount;
    }

    public String getCurrentamount() {
        return currentamount;
    }

    public void setCurrentamount(String currentamount) {
        this.currentamount = currentamount;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getIncometype() {
        return incometype;
    }

    public void setIncometype(String incometype) {
        this.incometype = incometype;
    }

    public String getFixedincomedistribution() {
        return fixedincomedistribution;
    }

    public void setFixedincomedistribution(String fixedincomedistribution) {
        this.fixedincomedistribution = fixedincomedistribution;
    }

    public String getFloatincomedistribution() {
        return floatincomedistribution;
    }

    public void setFloatincomedistribution(String floatincomedistribution) {
        this.floatincomedistribution = floatincomedistribution;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getGrowthvalue() {
        return growthvalue;
    }

    public void setGrowthvalue(int growthvalue) {
        this.growthvalue = growthvalue;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public int getSoldcount() {
        return soldcount;
    }

    public void setSoldcount(int soldcount) {
        this.soldcount = soldcount;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getStartquantity() {
        return startquantity;
    }

    public void setStartquantity(int startquantity) {
        this.startquantity = startquantity;
    }

    public String getOpeningdeadline() {
        return openingdeadline;
    }

    public void setOpeningdeadline(String openingdeadline) {
        this.openingdeadline = openingdeadline;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getLeadinvestorname() {
        return leadinvestorname;
    }

    public void setLeadinvestorname(String leadinvestorname) {
        this.leadinvestorname = leadinvestorname;
    }

    public String getSponsorname() {
        return sponsorname;
    }

    public void setSponsorname(String sponsorname) {
        this.sponsorname = sponsorname;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isCansubscribe() {
        return cansubscribe;
    }

    public void setCansubscribe(boolean cansubscribe) {
        this.cansubscribe = cansubscribe;
    }

    public String getJyCode() {
        return jyCode;
    }

    public void setJyCode(String jyCode) {
        this.jyCode = jyCode;
    }

    public int getLiveID() {
        return liveID;
    }

    public void setLiveID(int liveID) {
        this.liveID = liveID;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }
}
