package com.gallato.benegold.bean;

/**
 * The last group loan collection, left here for PrintGrLoanCollActivity to print.
 */
public class TempPrintGrLoan {

    public static String dateTime = "";
    public static String data = "";
    public static String groupCode = "";
    public static String totalAmt = "";
}
