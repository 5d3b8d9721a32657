/*
 * Holds one line of a current-day loan report: account number, amount and holder name. All three
 * are kept as strings exactly as set, so nothing here parses, rounds or checks them for null.
 */
package com.gallato.benegold.model;

public class LoanReportOfCurrentDaySetGet {

    private String accNumber;
    private String amt;
    private String name;

    public String getAccNumber() {
        return accNumber;
    }

    public void setAccNumber(String accNumber) {
        this.accNumber = accNumber;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
