/*
 * Mutable bean of five String fields, with one getter and setter each and no checks, so unset
 * fields stay null.
 */
package com.gallato.benegold.model;

public class SetGetGrLoanCollDetails {

    private String loanCode;
    private String grCode;
    /**
     * Amounts and the date are kept as text, so parsing and formatting fall to callers, and
     * nothing here rejects a non-numeric value.
     */
    private String emiAmt;
    private String payDate;
    private String currentBal;

    public String getLoanCode() {
        return loanCode;
    }

    public void setLoanCode(String loanCode) {
        this.loanCode = loanCode;
    }

    public String getGrCode() {
        return grCode;
    }

    public void setGrCode(String grCode) {
        this.grCode = grCode;
    }

    public String getEmiAmt() {
        return emiAmt;
    }

    public void setEmiAmt(String emiAmt) {
        this.emiAmt = emiAmt;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getCurrentBal() {
        return currentBal;
    }

    public void setCurrentBal(String currentBal) {
        this.currentBal = currentBal;
    }

}
