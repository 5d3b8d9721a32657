/*
 * Mutable bean for one loan record. It keeps codes, ids and the holder name as Strings, the term,
 * counts and amounts as ints, and one reducing flag. Setters store values unchecked, so unset ints
 * read 0, unset Strings null and the flag false.
 */
package com.gallato.benegold.model;

public class SetGetGrLoanInfo {
    private String ofcID;
    private String loanTableID;
    private String loanCode;
    private String holderName;
    private String mCode;
    private int loanTerm;
    private int noOfEMIPaying;
    /**
     * Unlike the String emiAmt in SetGetGrLoanCollDetails, amounts here are ints, so only whole
     * units fit and a value such as 12.5 cannot be held.
     */
    private int emiAmt;
    private int maxEmi;
    /**
     * Also an int, so a fractional percent cannot be stored.
     */
    private int emiPercent;
    private int sbBal;
    private String sbCode;
    private boolean isReducing;
    private int payingAmt;

    public String getSbCode() {
        return sbCode;
    }

    public void setSbCode(String sbCode) {
        this.sbCode = sbCode;
    }

    public int getSbBal() {
        return sbBal;
    }

    public void setSbBal(int sbBal) {
        this.sbBal = sbBal;
    }

    public String getOfcID() {
        return ofcID;
    }

    public void setOfcID(String ofcID) {
        this.ofcID = ofcID;
    }

    public String getLoanTableID() {
        return loanTableID;
    }

    public void setLoanTableID(String loanTableID) {
        this.loanTableID = loanTableID;
    }

    public int getEmiPercent() {
        return emiPercent;
    }

    public void setEmiPercent(int emiPercent) {
        this.emiPercent = emiPercent;
    }

    /**
     * Accessor names keep the field's lowercase m, so bean tools see the property as mCode.
     */
    public String getmCode() {
        return mCode;
    }

    public void setmCode(String mCode) {
        this.mCode = mCode;
    }

    public int getLoanTerm() {
        return loanTerm;
    }

    public void setLoanTerm(int loanTerm) {
        this.loanTerm = loanTerm;
    }

    public int getNoOfEMIPaying() {
        return noOfEMIPaying;
    }

    public void setNoOfEMIPaying(int noOfEMIPaying) {
        this.noOfEMIPaying = noOfEMIPaying;
    }

    /**
     * Boolean accessors follow the is/set bean pattern, so the property is named reducing while
     * the field is isReducing.
     */
    public boolean isReducing() {
        return isReducing;
    }

    public void setReducing(boolean reducing) {
        // No this. is needed because the parameter reducing does not shadow the field isReducing.
        isReducing = reducing;
    }

    public int getPayingAmt() {
        return payingAmt;
    }

    public void setPayingAmt(int payingAmt) {
        this.payingAmt = payingAmt;
    }

    public String getLoanCode() {
        return loanCode;
    }

    public void setLoanCode(String loanCode) {
        this.loanCode = loanCode;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public int getEmiAmt() {
        return emiAmt;
    }

    public void setEmiAmt(int emiAmt) {
        this.emiAmt = emiAmt;
    }

    public int getMaxEmi() {
        return maxEmi;
    }

    public void setMaxEmi(int maxEmi) {
        this.maxEmi = maxEmi;
    }
}
