/*
 * Carries one instalment of a loan's EMI breakup: loan code, period, payment, interest, principal,
 * current balance and pay date. Amounts are whole ints and the date is a string, so any rounding
 * or date format comes from the code that fills the object.
 */
package com.gallato.benegold.model;

public class SetGetEMIBreakUpDataNew {

    private String loanCode;
    private int period;
    private int payment;
    /**
     * Each value is stored as given. Nothing here checks that interest plus principal equals
     * payment, or that currBal follows from the row before.
     */
    private int interest;
    private int principal;
    private int currBal;
    private String payDate;

    public String getLoanCode() {
        return loanCode;
    }

    public void setLoanCode(String loanCode) {
        this.loanCode = loanCode;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getPayment() {
        return payment;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    public int getInterest() {
        return interest;
    }

    public void setInterest(int interest) {
        this.interest = interest;
    }

    public int getPrincipal() {
        return principal;
    }

    public void setPrincipal(int principal) {
        this.principal = principal;
    }

    public int getCurrBal() {
        return currBal;
    }

    public void setCurrBal(int currBal) {
        this.currBal = currBal;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }
}
