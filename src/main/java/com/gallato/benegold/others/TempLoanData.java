/*
 * Holds an EMI amount and a loan term in static fields, both zero until set.
 */
package com.gallato.benegold.others;

public class TempLoanData {


	public static double emiAmount 	= 0;
	public static int loanTerm 		= 0;

}
