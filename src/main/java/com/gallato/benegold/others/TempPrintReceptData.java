/*
 * Collects the fields of one printable receipt in static variables, with the strings empty and the
 * numbers zero until set. All code in the process reads and overwrites this one shared copy.
 */
package com.gallato.benegold.others;

public class TempPrintReceptData {

	public static String AC_CODE 				= "";
	public static String AC_HOLDER_NAME 		= "";
	public static String DATE_OF_COLLECTION 	= "";

	public static double PREV_TOTAL_BALANCE 		= 0;
	public static double MONTHLY_COLLECTION 	= 0;
	public static double NET_AMOUNT 			= 0;
	public static double TOTAL_BALANCE 			= 0;

	public static int NO_OF_EMI 				= 0;
	public static String NO_OF_EMI_OR_RENEWAL 	= "";
	public static String REPORT_NAME 			= "";
}
