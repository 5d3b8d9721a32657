/*
 * Holds the SMS gateway password, user name and sender ID as reassignable public static strings.
 */
package com.gallato.benegold.others;

public class SMS_Info {
	public static String SMS_API_PASSWORD = "YOUR_SMS_API_PASSWORD";
	public static String SMS_USER_NAME = "YOUR_SMS_USER_NAME";
	public static String SMS_SENDER_ID = "YOUR_SENDER_ID";
}
