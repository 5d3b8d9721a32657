/*
 * Keeps the chosen loan and savings account codes in static fields, which stay empty until set.
 */
package com.gallato.benegold.others;

public class SelectedAccount {

	public static String loanCode = "";
	public static String savingsCode = "";
}
