/*
 * Carries one loan from LoanManagement.getLoanData to its caller, each field read from a column of
 * the procedure's first row. The outcome of that lookup travels in errorCode and errorString, so
 * callers check errorCode before trusting the loan fields.
 */
package com.gallato.benegold.bean;

/**
 * One loan as USP_GetLoanData returns it. errorCode is 0 when the loan was found.
 */
public class LoanData {

    private String holderName;
    private String loanCode;
    private String loanDate;
    /**
     * Amount types differ: the approved amount is a double, while emiAmount and emiPercentage are
     * floats, matching the getDouble and getFloat calls that fill them.
     */
    private double loanApproveAmount;
    private int loanTerm;
    private float emiAmount;
    private String emiMode;
    private String phone;
    private boolean reducingEMI;
    private float emiPercentage;
    /**
     * Filled with getInt from the LastEMINo column; getInt gives 0 when that column is SQL NULL.
     */
    private int lastEMINo;
    private String lCode;
    private int serverDate;
    /**
     * getLoanData also sets 1 with "Invalid Loan Code" when no row comes back. It sets 1 with the
     * exception's message when the query fails, and 2 with "Network related problem." when no
     * connection is made. On 1 or 2 the loan fields may be left unset.
     */
    private int errorCode;
    private String errorString;

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getLoanCode() {
        return loanCode;
    }

    public void setLoanCode(String loanCode) {
        this.loanCode = loanCode;
    }

    public String getLoanDate() {
        return loanDate;
    }

    public void setLoanDate(String loanDate) {
        this.loanDate = loanDate;
    }

    public double getLoanApproveAmount() {
        return loanApproveAmount;
    }

    public void setLoanApproveAmount(double loanApproveAmount) {
        this.loanApproveAmount = loanApproveAmount;
    }

    public int getLoanTerm() {
        return loanTerm;
    }

    public void setLoanTerm(int loanTerm) {
        this.loanTerm = loanTerm;
    }

    public float getEmiAmount() {
        return emiAmount;
    }

    public void setEmiAmount(float emiAmount) {
        this.emiAmount = emiAmount;
    }

    public String getEmiMode() {
        return emiMode;
    }

    public void setEmiMode(String emiMode) {
        this.emiMode = emiMode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean getReducingEMI() {
        return reducingEMI;
    }

    public void setReducingEMI(boolean reducingEMI) {
        this.reducingEMI = reducingEMI;
    }

    public float getEmiPercentage() {
        return emiPercentage;
    }

    public void setEmiPercentage(float emiPercentage) {
        this.emiPercentage = emiPercentage;
    }

    public int getLastEMINo() {
        return lastEMINo;
    }

    public void setLastEMINo(int lastEMINo) {
        this.lastEMINo = lastEMINo;
    }

    public String getLCode() {
        return lCode;
    }

    public void setLCode(String lCode) {
        this.lCode = lCode;
    }

    /**
     * The server's date as yyyyMMdd digits, for example 20261217.
     */
    public int getServerDate() {
        return serverDate;
    }

    public void setServerDate(int serverDate) {
        this.serverDate = serverDate;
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
