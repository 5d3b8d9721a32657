/*
 * Twenty public static mutable strings shared by the whole process. A value written by one screen
 * stays until another overwrites it or the process ends, and nothing here clears them.
 */
package com.gallato.benegold.util;

/**
 * The lines of the last report, left here by the report screens for the print screens to read.
 */
public class TempPrintableData {

    /**
     * Each starts as an empty string rather than null, so joining one into text before it is set
     * adds nothing instead of the word null.
     */
    public static String COMPANY_NAME = "";
    public static String LTD = "";
    public static String ADDRESS = "";
    public static String PHONE = "";
    public static String REPORT_HEADING = "";
    public static String DATE = "";
    public static String PYGMY_HEADING = "";
    public static String PYGMY_TRANSACTION = "";
    public static String PYGMY_COLLECTION = "";
    public static String LOAN_HEADING = "";
    public static String LOAN_TRANSACTION = "";
    public static String LOAN_COLLECTION = "";
    public static String THANK_YOU = "";
    public static String HEADING_DASH_ONE = "";
    public static String HEADING_DASH_TWO = "";
    public static String HEADING_DASH_THREE = "";
    public static String HEADING_DASH_FOUR = "";
    public static String HEADING_DASH_FIVE = "";
    public static String HEADING_DASH_SIX = "";
    public static String HEADING_DASH_SEVEN = "";
}
