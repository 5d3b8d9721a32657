/*
 * Builds the server endpoint URLs the app uses as public static strings, each made once at class
 * load by adding a path to DOMAIN_NAME. The fields are not final, so any code can reassign one,
 * and that changes only that link. Links ending in "=" or "?" hold an unfinished query and are
 * complete only after values are added to the end.
 */
package com.gallato.benegold.others;

public class APILinks {

	/**
	 * Every link below starts with this host. Changing it moves all endpoints together. The system
	 * property benegold.domain points them at another host.
	 */
	private static final String DOMAIN_NAME = System.getProperty("benegold.domain", "https://www.app-server.example");

	/**
	 * DOMAIN_NAME is not a compile-time constant, so these concatenations run in declaration order
	 * during class initialization. If DOMAIN_NAME were declared after them, it would still be null
	 * and every link would start with "null". The property is read only at that moment, so setting
	 * it later moves nothing. For example, this link becomes the host followed by
	 * /ForgetPIN?phone=, and a phone number added to the end fills its only parameter.
	 */
	public static String FORGOT_PIN_API_LINK = DOMAIN_NAME + "/ForgetPIN?phone=";
	public static String SEND_OTP_BY_MEMBER_CODE = DOMAIN_NAME + "/SendOtpByMemberCode?memberCode=";
	public static String CHECK_MPIN_SET_OR_NOT = DOMAIN_NAME + "/CheckIfMPinIsSetOrNot?memberCode=";
	/**
	 * Ends in "?" with no parameter name, so the whole query, names and values alike, must follow.
	 * GET_LOAN_EMI_LATE_FINE, GET_LOAN_RECEIPT and the other "?" links work the same way.
	 */
	public static String INSERT_OR_UPDATE_MPIN = DOMAIN_NAME + "/InsertOrUpdateMpin?";
	public static String CHECK_IF_PASS_CHANGED = DOMAIN_NAME + "/CheckIfPassChangedOrNot?memberCode=";

	/**
	 * No query part is built in, so these links are complete as they stand.
	 */
	public static String GET_OPERATOR_CODES = DOMAIN_NAME + "/GetOperatorCodes";
	public static String RECHARGE_MOBILE = DOMAIN_NAME + "/rechargeMobile";

	public static String MEMBER_UPDATE_PASSWORD_LINK = DOMAIN_NAME +  "/ChangePasswordMember";

	public static String ARRANGER_GET_LOAN_CODE = DOMAIN_NAME +  "/getLoanCodesByNameOrAcc?type=";
	public static String ARRANGER_SET_NEW_PASS = DOMAIN_NAME +  "/Arranger/UpdatePassword";


	/**
	 * Takes the aCode value right after "=", like GET_MONTHLY_REPORT and the two daily collection
	 * report links.
	 */
	public static String GET_SUMMARY_REPORT = DOMAIN_NAME +  "/GetSummaryReport?aCode=";

	public static String GET_MONTHLY_REPORT = DOMAIN_NAME +  "/GetMonthlyReport?aCode=";

	public static String GET_ARR_GR_LOAN_CODES = DOMAIN_NAME + "/getArrGroupLoans?grCode=";
	public static String GET_LOAN_EMI_BREAKUP = DOMAIN_NAME + "/getLoanBreakUpData?loanCode=";
	public static String GET_LOAN_EMI_LATE_FINE = DOMAIN_NAME + "/GetCalculatedLoanEMILateFine?";
	public static String GET_ARR_GR_LOAN_COLL = DOMAIN_NAME + "/InsertGrLoanColl";
	/**
	 * Only the first parameter, fromDate, is named here, so any further parameter needs its own
	 * "&name=" added to the string.
	 */
	public static String GET_GR_LOAN_COLL_DETAILS = DOMAIN_NAME + "/getGrLoanCollDetails?fromDate=";
	public static String GET_LOAN_REPORT_DAILY_COLLECTION = DOMAIN_NAME + "/GetAllLoanCollectionDaily?aCode=";
	public static String CHECK_IF_ANY_EMI_PENDING = DOMAIN_NAME + "/CheckAnyEmiApprovalPending?loanCode=";
	public static String GET_LOAN_EMI_BREAKUP_FLAT = DOMAIN_NAME + "/getLoanBreakUpDataFlat?loanCode=";
	public static String GET_LOAN_RECEIPT = DOMAIN_NAME + "/GetLoanReceipt?";
	public static String INSERT_MANUAL_LOANEMI_COLL = DOMAIN_NAME + "/insertloanEMIAmountManual";

	public static String GET_RENEWAL_LATE_FINE = DOMAIN_NAME + "/GetCalulatedRenewalLatefine?";
	public static String GET_RENEWAL_REPORT_DAILY_COLLECTION = DOMAIN_NAME + "/GetAllRenewalCollectionDaily?aCode=";
	public static String CHECK_IF_ANY_RENEWAL_PENDING = DOMAIN_NAME + "/CheckAnyRenewalApprovalPending?policyCode=";
	public static String GET_RENEW_RECEIPT = DOMAIN_NAME + "/GetRenewalReceipt?";
	public static String INSERT_MANUAL_POLICY_COLL = DOMAIN_NAME + "/insertPolicyAmountManual";

	public static String GET_SB_CURRENT_BALANCE = DOMAIN_NAME + "/GetCurrentBalance?accCode=";
	public static String GET_SAVINGS_ACCOUNT_CODE = DOMAIN_NAME + "/MemberSavingsAccountList?M=";
	public static String BANK_ACC_TO_SAVINGS_DEPOSIT = DOMAIN_NAME + "/InsertSavingsDepositFromBank";

	public static String GET_SAVINGS_ACCOUNT_DETAILS = DOMAIN_NAME + "/GetMemberSavingsAccountSummaryView?";

	//////For add and transfer money from one member to another
	public static String CHECK_WALLET_EXISTS_OR_NOT = DOMAIN_NAME + "/CheckIfWalletExistsTemp";
	public static String CREATE_WALLET = DOMAIN_NAME + "/CreateWallet";
	public static String OTP_CREATE_WALLET = DOMAIN_NAME + "/ValidateOTPCreateWallet";

	public static String ADD_BENEFICIARY_LINK = DOMAIN_NAME + "/AddBeneficiary";
	public static String OTP_ADD_BENEFICIARY = DOMAIN_NAME + "/ValidateOTPAddBeneficiary";
	public static String GET_BENEFICIARY_LIST = DOMAIN_NAME + "/GetBeneficiaryList";
	public static String REQUEST_MONEY_TRANSFER = DOMAIN_NAME + "/RequestMoneyTransfer";

	/////******* Easy Pin Login ******/////
	public static String EASY_PIN_LOGIN = DOMAIN_NAME + "/MemberLoginWithMpin";

	///////********** Change Password One Time  ************///////////
	public static String UPDATE_PASSWORD_ONE_TIME = DOMAIN_NAME + "/UpdatePasswordOneTime";


	//////********** Version Checker ****************//////
	public static String IS_UPDATE_AVAILABLE = DOMAIN_NAME + "/IsUpdateAvailable?versionName=";



}
