/*
 * Carries values between parts of the app in public static fields: a member code and OTP, a phone
 * number, money-transfer choices, and a daily collection report list that starts as null.
 */
package com.gallato.benegold.others;

import com.gallato.benegold.model.LoanReportOfCurrentDaySetGet;

import java.util.ArrayList;

public class TempData {

	public static String tempMemberCode = "";
	public static String tempOtp 		= "";

	public static ArrayList<LoanReportOfCurrentDaySetGet>
			PRINTABLE_DAILY_COLLECTION_REPORT_DATA;

	public static String phoneNumber = "";
	public static String moneyTransferSelectedSavingsAccountCode = "";
	public static String moneyTrasferMyPhone = "";
	public static String moneyTrasferBeneName = "";
	public static String moneyTrasferBeneID = "";
}
