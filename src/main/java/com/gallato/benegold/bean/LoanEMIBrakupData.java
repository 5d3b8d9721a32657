/*
 * Holds one instalment's figures: its period number, pay date, payment with its interest and
 * principle parts, currentBalance and late fine. It also has an errorCode and errorString.
 */
package com.gallato.benegold.bean;

/**
 * One instalment of a loan's EMI schedule, with the late fine due on it.
 */
public class LoanEMIBrakupData {

    private int period;
    private String payDate;
    /**
     * period, payDate, principle, interest, currentBalance and lateFineAmt are the same six items
     * that make up one group of LoanEMIPaymentData's emiDetails; payment is not among them.
     */
    private float payment;
    private float interest;
    private float principle;
    private float currentBalance;
    /**
     * An int while the other amounts are floats, so it holds whole amounts only.
     */
    private int lateFineAmt;
    private int errorCode;
    private String errorString;

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    /**
     * yyyyMMdd digits.
     */
    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public float getPayment() {
        return payment;
    }

    public void setPayment(float payment) {
        this.payment = payment;
    }

    public float getInterest() {
        return interest;
    }

    public void setInterest(float interest) {
        this.interest = interest;
    }

    public float getPrinciple() {
        return principle;
    }

    public void setPrinciple(float principle) {
        this.principle = principle;
    }

    public float getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(float currentBalance) {
        this.currentBalance = currentBalance;
    }

    public int getLateFineAmt() {
        return lateFineAmt;
    }

    public void setLateFineAmt(int lateFineAmt) {
        this.lateFineAmt = lateFineAmt;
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
