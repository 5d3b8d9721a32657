/*
 * Serves as both input and output of LoanManagement.insertLoanEMI. The caller fills the
 * collection's fields, and the method binds some of them to USP_InsertLoanEMI and writes the
 * outcome into errorCode on the same instance it returns. The procedure receives loanCode,
 * officeID, paymentDate, totalPaymentAmount, payMode, toCode, emiDetails and dueLateFine. The user
 * name comes from GlobalStore instead of from this object.
 */
package com.gallato.benegold.bean;

import java.math.BigDecimal;

/**
 * One loan EMI collection as LoanManagement.insertLoanEMI saves it; the same object carries back
 * the save's errorCode.
 */
public class LoanEMIPaymentData {

    private String loanCode;
    private float emiPercentage;
    private boolean reducingEMI;
    private String officeID;
    private int paymentDate;
    /**
     * A BigDecimal is handed to setBigDecimal as it is, so the amount never passes through float
     * or double. For example, 1250.10 stays exactly 1250.10, a value a float cannot hold.
     */
    private BigDecimal totalPaymentAmount;
    private int actualEMIAmount;
    private String payMode;
    private String depACCLCode;
    private String savingsAC;
    private String fromCode;
    private String toCode;
    private String chequeNo;
    private int chequeDate;
    /**
     * Groups are split by semicolons and their items by commas, so no item may itself contain
     * either character. Two instalments make a string of two groups, each closed by its own
     * semicolon.
     */
    private String emiDetails;
    private String remarks;
    private float bounceCharge;
    private float recoveryCharge;
    private boolean dueLateFine;
    /**
     * insertLoanEMI also writes 2 when no connection is made and 1 when the call fails or returns
     * no row. Every path through that method sets this field, so a value from an earlier call
     * never survives.
     */
    private int errorCode;

    public String getLoanCode() {
        return loanCode;
    }

    public void setLoanCode(String loanCode) {
        this.loanCode = loanCode;
    }

    public float getEmiPercentage() {
        return emiPercentage;
    }

    public void setEmiPercentage(float emiPercentage) {
        this.emiPercentage = emiPercentage;
    }

    public boolean getReducingEMI() {
        return reducingEMI;
    }

    public void setReducingEMI(boolean reducingEMI) {
        this.reducingEMI = reducingEMI;
    }

    public String getOfficeID() {
        return officeID;
    }

    public void setOfficeID(String officeID) {
        this.officeID = officeID;
    }

    /**
     * yyyyMMdd digits, as LoanData's server date.
     */
    public int getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(int paymentDate) {
        this.paymentDate = paymentDate;
    }

    public BigDecimal getTotalPaymentAmount() {
        return totalPaymentAmount;
    }

    public void setTotalPaymentAmount(BigDecimal totalPaymentAmount) {
        this.totalPaymentAmount = totalPaymentAmount;
    }

    public int getActualEMIAmount() {
        return actualEMIAmount;
    }

    public void setActualEMIAmount(int actualEMIAmount) {
        this.actualEMIAmount = actualEMIAmount;
    }

    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public String getDepACCLCode() {
        return depACCLCode;
    }

    public void setDepACCLCode(String depACCLCode) {
        this.depACCLCode = depACCLCode;
    }

    public String getSavingsAC() {
        return savingsAC;
    }

    public void setSavingsAC(String savingsAC) {
        this.savingsAC = savingsAC;
    }

    public String getFromCode() {
        return fromCode;
    }

    public void setFromCode(String fromCode) {
        this.fromCode = fromCode;
    }

    public String getToCode() {
        return toCode;
    }

    public void setToCode(String toCode) {
        this.toCode = toCode;
    }

    public String getChequeNo() {
        return chequeNo;
    }

    public void setChequeNo(String chequeNo) {
        this.chequeNo = chequeNo;
    }

    public int getChequeDate() {
        return chequeDate;
    }

    public void setChequeDate(int chequeDate) {
        this.chequeDate = chequeDate;
    }

    /**
     * One "period,payDate,principal,interest,currentBalance,lateFine;" group per instalment.
     */
    public String getEmiDetails() {
        return emiDetails;
    }

    public void setEmiDetails(String emiDetails) {
        this.emiDetails = emiDetails;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public float getBounceCharge() {
        return bounceCharge;
    }

    public void setBounceCharge(float bounceCharge) {
        this.bounceCharge = bounceCharge;
    }

    public float getRecoveryCharge() {
        return recoveryCharge;
    }

    public void setRecoveryCharge(float recoveryCharge) {
        this.recoveryCharge = recoveryCharge;
    }

    public boolean isDueLateFine() {
        return dueLateFine;
    }

    public void setDueLateFine(boolean dueLateFine) {
        this.dueLateFine = dueLateFine;
    }

    /**
     * 0 once saved, 50005 while an earlier collection of the loan awaits approval.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
