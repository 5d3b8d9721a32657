/*
 * Carries one policy from PolicyManagement.getPolicyDataForRenwal to its caller, each field read
 * from a column of the procedure's first row. Dates and latePercentage stay as the strings the
 * columns give, unparsed, so callers that compute with them must convert them first.
 */
package com.gallato.benegold.bean;

/**
 * One policy as USP_GetPolicyDataForRenewal returns it. amount is the instalment amount and
 * isLateFineApplicable is "1" or "0".
 */
public class RenewalData {

    private String applicantName;
    private String policyCode;
    private String dateOfCom;
    private String planCode;
    private int term;
    /**
     * amount and thisMonthDeposit are doubles read with getDouble, which gives 0 for SQL NULL.
     */
    private double amount;
    private String isLateFineApplicable;
    private String latePercentage;
    private String mode;
    private String maturityDate;
    /**
     * Filled with getInt from the LastInstNo column, so SQL NULL arrives as 0.
     */
    private int lastInstNo;
    private double thisMonthDeposit;
    /**
     * getPolicyDataForRenwal sets neither errorCode nor errorString; it reports a missing policy
     * or a failure by returning null. Every object it does return therefore has errorCode at its
     * default of 0 and errorString null.
     */
    private int errorCode;
    private String errorString;

    public String getApplicantName() {
        return applicantName;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public String getPolicyCode() {
        return policyCode;
    }

    public void setPolicyCode(String policyCode) {
        this.policyCode = policyCode;
    }

    public String getDateOfCom() {
        return dateOfCom;
    }

    public void setDateOfCom(String dateOfCom) {
        this.dateOfCom = dateOfCom;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public int getTerm() {
        return term;
    }

    public void setTerm(int term) {
        this.term = term;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getIsLateFineApplicable() {
        return isLateFineApplicable;
    }

    public void setIsLateFineApplicable(String isLateFineApplicable) {
        this.isLateFineApplicable = isLateFineApplicable;
    }

    public String getLatePercentage() {
        return latePercentage;
    }

    public void setLatePercentage(String latePercentage) {
        this.latePercentage = latePercentage;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMaturityDate() {
        return maturityDate;
    }

    public void setMaturityDate(String maturityDate) {
        this.maturityDate = maturityDate;
    }

    public int getLastInstNo() {
        return lastInstNo;
    }

    public void setLastInstNo(int lastInstNo) {
        this.lastInstNo = lastInstNo;
    }

    public double getThisMonthDeposit() {
        return thisMonthDeposit;
    }

    public void setThisMonthDeposit(double thisMonthDeposit) {
        this.thisMonthDeposit = thisMonthDeposit;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }
}
