/*
 * Records a manual renewal collection for one policy. A search loads the policy into rData and
 * fills the read-only fields. The View button, or leaving the instalment field, turns the net
 * amount into a range of instalment numbers and lists the late fine for each one. Save posts the
 * collection, sends an SMS with running balances, and then either fetches receipt data for
 * printing or reloads this screen. Because rData and ThisMonthDeposit are set by the search and
 * read by the later steps, a search must come first; when a receipt is wanted, Save is shown only
 * while a Printooth printer is paired.
 */
package com.gallato.benegold.activities

import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gallato.benegold.MainActivity
import com.gallato.benegold.R
import com.gallato.benegold.RenewalCollectionActivity
import com.gallato.benegold.adapters.LatefineAdapter
import com.gallato.benegold.bean.RenewalData
import com.gallato.benegold.bl.DialogUtils
import com.gallato.benegold.dl.PolicyManagement
import com.gallato.benegold.model.RenewalLatefineSetGet
import com.gallato.benegold.mssql.SqlManager
import com.gallato.benegold.others.APILinks
import com.gallato.benegold.others.SMS_Info
import com.gallato.benegold.others.TempData
import com.gallato.benegold.others.TempPrintReceptData
import com.gallato.benegold.parsers.GetDataParserArray
import com.gallato.benegold.parsers.PostDataParserObjectResponse
import com.gallato.benegold.print.Printooth
import com.gallato.benegold.print.ui.ScanningActivity
import com.gallato.benegold.print.utilities.Printing
import com.gallato.benegold.store.GlobalStore.GlobalValue
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler

import cz.msebera.android.httpclient.Header

import java.sql.CallableStatement
import java.sql.Connection
import java.sql.ResultSet

import org.json.JSONException
import org.json.JSONObject

/**
 * Every view field is bound in setViewReferences during onCreate, before any listener can fire,
 * which the many `!!` and lateinit reads below depend on.
 */
class ArrRenewalCollectionManualActivity : AppCompatActivity() {
    var txtSearchPolicy: EditText? = null
    var txtRenewalInstNo: EditText? = null
    var txtPolicyHolderView: TextView? = null
    var txtPolicyNo: TextView? = null
    var txtDateOfCom: TextView? = null
    var txtPlanCode: TextView? = null
    var txtTerm: TextView? = null
    var txtAmount: TextView? = null
    var txtMode: TextView? = null
    var txtNetAmount: TextView? = null
    var txtFromInstNo: TextView? = null
    var txtToInstNo: TextView? = null
    var btnSearchPolicy: Button? = null
    var mEt_lateFineAmountPaid: EditText? = null
    var btnView: Button? = null
    var btnSave: Button? = null
    private lateinit var mLl_lateFineRoot: LinearLayout
    var mTv_totalLatefine: TextView? = null
    /**
     * Backing list handed to latefineAdapter in adapters(); getRenewalLatefine clears and refills
     * this same instance so the adapter keeps seeing it, and assigning a new list here would leave
     * the adapter showing the old one.
     */
    private lateinit var arrayList: java.util.ArrayList<RenewalLatefineSetGet>
    private lateinit var mRv_latefine: RecyclerView
    private lateinit var latefineAdapter: LatefineAdapter
    /**
     * Sum of the LateFine values in the latest late-fine response; it is reset to 0.0 before each
     * request so totals never carry over between requests.
     */
    var totalLatefine = 0.0


    private lateinit var mTv_lateFineApplicable: TextView
    private lateinit var mTv_lateFinePercentage: TextView
    private lateinit var mTv_walletBal: TextView
    var mTv_lateFine: TextView?=null
    private lateinit var mCb_lateFinePay: CheckBox
    var isSuccess = false
    private lateinit var mCb_approval: CheckBox
    private lateinit var mCb_printReceipt: CheckBox
    /**
     * getRenewalLatefine builds a new object for each response row, so this field only ever holds
     * the last row it created.
     */
    private lateinit var renewalLatefineSetGet: RenewalLatefineSetGet
    var mTv_devByGen: TextView? = null
    private lateinit var tvPhoneNumber: TextView

    var bluetoothAdapter: BluetoothAdapter? = null
    var printing: Printing? = null
    /**
     * Mirrors the print-receipt checkbox and is read after a successful save to choose between
     * fetching receipt data and reloading the screen.
     */
    private var printStatus = false

    var mTvUnPair: TextView? = null
    lateinit var btnStartPrint: Button

    /**
     * Starts empty and is replaced on every search; getInstChange reads amount and lastInstNo from
     * it, and so does the balance sum after a save.
     */
    var rData = RenewalData()
    var value = ""
    var cDate = ""
    private val lateFinePaidCommaSep = ""
    private val lateFineNotPaid = ""
    /**
     * Copied from rData by fetchValue and added to the net amount to give the "this month" figure
     * in the SMS.
     */
    var ThisMonthDeposit = 0.0
    private val isLateFinePaid = true
    /**
     * True when the latest late-fine response had at least one row, false when it was empty; a
     * null response leaves it unchanged.
     */
    private var isLateFine: Boolean = false

    /**
     * Set only by the approval checkbox listener, which clears it again whenever the balance check
     * fails.
     */
    private var mBool_approval = false
    /**
     * Filled by getWalletbalance. While it is still 0, the strict comparison refuses approval for
     * any net amount, since 0 > 0 is false.
     */
    private var mInt_walletBal = 0

    private val insertErrorCode = 1


    companion object {
        private const val REQUEST_ID_ACCESS_LOCATION_PERMISSIONS: Int = 103
        private const val REQUEST_CHECK_SETTINGS: Int = 101
        /**
         * Kept in the companion object, so it is shared by every instance of this activity and
         * outlives the reload that follows a save. The View button and clearText reset it to 0,
         * and calculateLateFine overwrites it.
         */
        private var actualLateFine: Float = 0f

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_arr_renewal_collection_manual)
        // This must run first: adapters, layoutManagers, clearText and every listener below use
        // the views it binds.
        setViewReferences()
        adapters()
        layoutManagers()
        clearText()

        // getDefaultAdapter returns null on a device without Bluetooth, which is why the field is
        // nullable.
        bluetoothAdapter =
            BluetoothAdapter.getDefaultAdapter()
        // printing is set only if a printer is already paired when the screen opens; pairing later
        // leaves it null.
        if (Printooth.hasPairedPrinter()) printing =
            Printooth.printer()

        // Unlike initViews, this only sets the pairing label, so Save stays visible at start
        // whether or not a printer is paired.
        FinitViews()

        mCb_approval.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                // Approval needs the wallet balance to be strictly greater than the net amount: a
                // balance of 500 with a net of 500 is refused, and so is an empty net amount.
                val netAmount = txtNetAmount!!.text.toString().toDoubleOrNull()
                if(netAmount != null && mInt_walletBal>netAmount){
                    mBool_approval = true
                }else {
                    mBool_approval = false
                    Toast.makeText(this, "Not enough wallet balance",Toast.LENGTH_LONG).show()
                    mCb_approval.isChecked=false
                }
            }else{
                mBool_approval = false
            }
        }

        mCb_printReceipt.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                printStatus = true

                mTvUnPair!!.visibility = View.VISIBLE
                btnStartPrint.visibility = View.VISIBLE
                // Save is hidden first and then shown again only if a printer is paired, so while
                // printing is chosen, Save is visible only when a printer is paired.
                btnSave!!.visibility = View.GONE

                if (Printooth.hasPairedPrinter()) {
                    btnSave!!.visibility = View.VISIBLE
                } else {
                    btnSave!!.visibility = View.GONE
                }
            }else{
                printStatus = false
                mTvUnPair!!.visibility = View.GONE
                btnStartPrint.visibility = View.GONE
                btnSave!!.visibility = View.VISIBLE
            }
        }

        mCb_lateFinePay.setOnCheckedChangeListener { buttonView, isChecked ->
        }
        btnSearchPolicy!!.setOnClickListener {
            // The blank check uses the trimmed text, but fetchValue receives the text exactly as
            // typed, including any surrounding spaces.
            if (!txtSearchPolicy!!.editableText.toString().trim { it <= ' ' }.isEmpty()) {
                fetchValue(txtSearchPolicy!!.editableText.toString())
            } else {
                Toast.makeText(this, "Policy Code Required.", Toast.LENGTH_LONG).show()
            }
        }

        btnStartPrint.setOnClickListener {
            // With a paired printer this reveals Save; without one it only shows the toast, and
            // Save stays hidden.
            if (!Printooth.hasPairedPrinter()) {
                Toast.makeText(this, "Please pair with Printer", Toast.LENGTH_SHORT).show()
            } else {
                if (Printooth.hasPairedPrinter()) {
                    btnSave!!.visibility = View.VISIBLE
                } else {
                    btnSave!!.visibility = View.GONE
                }
            }
        }

        // Each tap either removes the current pairing or opens the scanning screen under request
        // code 115. initViews then refreshes the label and Save at once; after a scan it runs
        // again in onActivityResult once a printer has been picked.
        mTvUnPair!!.setOnClickListener {
            if (Printooth.hasPairedPrinter()) Printooth.removeCurrentPrinter() else {
                startActivityForResult(
                    Intent(
                        this,
                        ScanningActivity::class.java
                    ), 115
                )
            }
            initViews()
        }
        btnView!!.setOnClickListener {
            // Clearing the shared late fine here means the recomputation starts from zero, which
            // the focus-loss path below does not do.
            actualLateFine = 0F
            getInstChange()
        }
        txtRenewalInstNo!!.setOnFocusChangeListener { view, b ->
            if (b) {

            } else {
                // Leaving the instalment field runs the same range and late-fine recomputation as
                // the View button.
                getInstChange()
            }
        }
        btnSave!!.setOnClickListener {
            // The posted policy code is the text in the search box, as in the SMS and the receipt.
            if (txtNetAmount!!.text.toString().isNotEmpty() && txtSearchPolicy!!.text.toString().isNotEmpty()) {
                insertManualPolicyColl(APILinks.INSERT_MANUAL_POLICY_COLL)
            } else {
                Toast.makeText(this, "Please Fill Data", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onBackPressed() {
        // Back always goes to MainActivity as a new activity and closes this one, rather than
        // returning to whatever screen was below.
        startActivity(Intent(this@ArrRenewalCollectionManualActivity, MainActivity::class.java))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }

    /**
     * Sets the pairing label and shows Save only while a printer is paired; it is called after
     * pairing changes, from the unpair tap and from onActivityResult.
     */
    fun initViews() {
        mTvUnPair!!.text = if (
            Printooth.hasPairedPrinter()
        ) "Un-pair " +
                Printooth.getPairedPrinter()?.name else "Pair with printer"


        if (Printooth.hasPairedPrinter()) {
            btnSave!!.visibility =  View.VISIBLE
        } else {
            btnSave!!.visibility =   View.GONE
        }
    }

    fun FinitViews() {

        mTvUnPair!!.text = if (
            Printooth.hasPairedPrinter()
        ) "Un-pair " +
                Printooth.getPairedPrinter()?.name else "Pair with printer"

    }

    private fun insertManualPolicyColl(callURL: String){
        // The net amount is posted as it was typed, "100" or "100.5".
        val netAmount = txtNetAmount!!.text.toString().toBigDecimal()
        val params = HashMap<String, String>()
        params["policyCode"] = txtSearchPolicy!!.text.toString()
        params["amount"] = netAmount.toString()
        params["userName"] = GlobalValue.getUserName()

        // The callback receives the parsed response. Only a returnStatus equal to "Success" counts
        // as saved, and a missing key throws a JSONException that the catch below absorbs without
        // any toast.
        PostDataParserObjectResponse(
            this,
            callURL,
            params,
            true
        ) { jsonObject ->
            try {
                if (jsonObject.getString("returnStatus") == "Success") {
                    // For example, 2 instalments of 1000 paid and net 500 give a total of 2500.
                    // With ThisMonthDeposit 200, this month's figure is 700.
                    val prevTotalBal = rData.amount * rData.lastInstNo
                    // The net amount is parsed again as a Double for the balance sums. The SMS
                    // request is started before the branch below, so it runs alongside either the
                    // receipt fetch or the reload.
                    val presentBalance = txtNetAmount!!.text.toString().toDouble()
                    val totalBal = prevTotalBal + presentBalance
                    val thisMonthBalance = ThisMonthDeposit + presentBalance
                    sendSmsConfirmation(
                        txtSearchPolicy!!.text.toString(),
                        TempData.phoneNumber,
                        txtNetAmount!!.text.toString(),
                        thisMonthBalance,
                        totalBal
                    )
                    Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show()
                    if (printStatus){
                        // The receipt query string is built by plain concatenation of the search
                        // text and the net amount text.
                        callValueForPrint(APILinks.GET_RENEW_RECEIPT + "renewCode="+txtSearchPolicy!!.text.toString()+"&netAmount=" + txtNetAmount!!.text.toString())
                    }else{
                        startActivity(
                            Intent(
                                this,
                                ArrRenewalCollectionManualActivity::class.java
                            )
                        )
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                        finish()
                    }
                } else {
                    Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Builds the confirmation text from its arguments and sends it with a GET request. The two
     * Double balances are appended with their default toString, so 700 appears as 700.0.
     */
    private fun sendSmsConfirmation(
        policyCode: String,
        phoneNum: String,
        depositAmt: String,
        thisMonthBalance: Double,
        totalBalance: Double
    ) {
        val completeMsg =
            "Dear Customer, thank you for deposited your premium, Policy ID " + policyCode + ", Date Customer. Deposited Amount " + depositAmt + " This month Balance " + thisMonthBalance + ", total Balance " + totalBalance + ", Example Finance Ltd."

        val smsUrl =
            "https://bulksms.sms-gateway.example/api/api_http.php?username=" + SMS_Info.SMS_USER_NAME + "&password=" + SMS_Info.SMS_API_PASSWORD + "&to=" + phoneNum + "&senderid=" + SMS_Info.SMS_SENDER_ID + "&text=" + completeMsg + "&route=Informative&type=text&datetime=2017-03-24%2014%3A03%3A14"
        // AsyncHttpClient sends the request in the background, so this method returns at once and
        // the save callback continues straight away.
        val asyncHttpClient = AsyncHttpClient()
        // The screen is reloaded whether the SMS succeeds or fails, unless the save has already
        // reloaded it or opened the receipt
        asyncHttpClient[smsUrl, object : AsyncHttpResponseHandler() {
            override fun onSuccess(
                statusCode: Int,
                headers: Array<Header>,
                responseBody: ByteArray
            ) {
                // If the save path has already finished this screen, the SMS result is ignored, so
                // the screen is not reloaded a second time.
                if (isFinishing) return
                startActivity(Intent(this@ArrRenewalCollectionManualActivity, ArrRenewalCollectionManualActivity::class.java))
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                finish()
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<Header>?,
                responseBody: ByteArray?,
                error: Throwable?
            ) {
                if (isFinishing) return
                startActivity(
                    Intent(
                        this@ArrRenewalCollectionManualActivity,
                        ArrRenewalCollectionManualActivity::class.java
                    )
                )
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                finish()
            }
        }]
    }

    /**
     * Posts a RENEWAL withdrawal in which the user name is both arrCode and withdrawalBy. The
     * policy code comes from the loaded policy field rather than the search box, and loanCode is
     * sent empty. On success it moves to RenewalCollectionActivity instead of reloading this
     * screen.
     */
    private fun deductFromWallet(
        callURL: String,
        depositAmt: Int
    ) {
        val params = HashMap<String, String>()
        params["arrCode"] = GlobalValue.getUserName()
        params["amt"] = depositAmt.toString()
        params["withdrawalBy"] = GlobalValue.getUserName()
        params["typeOfColl"] = "RENEWAL"
        params["policyCode"] = txtPolicyNo!!.text.toString()
        params["loanCode"] = ""

        PostDataParserObjectResponse(
            this,
            callURL,
            params,
            true
        ) { jsonObject ->
            try {
                if (jsonObject.getString("returnStatus") == "Success") {
                    Toast.makeText(this, "Wallet Deduct Success", Toast.LENGTH_SHORT).show()
                    startActivity(
                        Intent(
                            this,
                            RenewalCollectionActivity::class.java
                        )
                    )
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    finish()
                } else {
                    Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * The server answers with an array whose first element is a flag. 1 shows the pending-approval
     * warning, 0 goes on to load the policy, and any other number does nothing. An empty array
     * shows a generic error, and a null array is ignored.
     */
    private fun checkIfAnyRenewalPending(callURL: String) {
        GetDataParserArray(this, callURL, true) { jsonArray ->
            if (jsonArray != null){
                if (jsonArray.length()>0){
                    try{
                        if (jsonArray.getInt(0)==1){
                            Toast.makeText(this, "Please check for any pending approval",Toast.LENGTH_LONG).show()
                        }else if (jsonArray.getInt(0)==0){
                            fetchValue(txtSearchPolicy!!.editableText.toString())
                        }
                    }catch (e: JSONException){
                        e.printStackTrace()
                    }
                }else{
                    Toast.makeText(this, "Something went wrong",Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun layoutManagers() {
        // The default vertical LinearLayoutManager lists one late-fine row under another.
        val layoutManager = LinearLayoutManager(this)
        mRv_latefine.layoutManager = layoutManager
    }
    private fun adapters() {
        // The list is created empty and shared with the adapter, which getRenewalLatefine later
        // fills.
        arrayList = java.util.ArrayList()
        latefineAdapter = LatefineAdapter(
            this,
            arrayList
        )
        mRv_latefine.adapter = latefineAdapter
    }


    /**
     * Several fields are lateinit and are first assigned here, so reading one before this runs
     * throws UninitializedPropertyAccessException.
     */
    private fun setViewReferences() {
        txtSearchPolicy = findViewById(R.id.txtSearchPolicy)
        txtRenewalInstNo = findViewById(R.id.txtRenInstNo)
        txtPolicyHolderView = findViewById(R.id.txtRenPolicyHolderName)
        txtPolicyNo = findViewById(R.id.txtRenPolicyNumber)
        txtDateOfCom = findViewById(R.id.txtRenDOC)
        txtPlanCode = findViewById(R.id.txtRenPlanCode)
        txtTerm = findViewById(R.id.txtRenTerm)
        txtAmount = findViewById(R.id.txtRenAmount)
        txtMode = findViewById(R.id.txtRenMode)
        txtNetAmount = findViewById(R.id.txtRenTotalAmount)
        txtFromInstNo = findViewById(R.id.txtRenFormInstNo)
        txtToInstNo = findViewById(R.id.txtRenToInstNo)
        btnSearchPolicy = findViewById(R.id.btnSearchPolicy)
        btnView = findViewById(R.id.btnRenView)
        btnSave = findViewById(R.id.btnRenewalSave)

        mLl_lateFineRoot = findViewById(R.id.ll_activity_renewal_collection_late_fine_root)
        mTv_totalLatefine = findViewById(R.id.tv_activity_renewal_collection_total_late_fine)
        mCb_lateFinePay =  findViewById(R.id.cb_activity_arranger_renewal_collection)
        mRv_latefine = findViewById(R.id.rv_activity_renewal_collection_loan_emi_late_fine)


        mTv_lateFineApplicable =  findViewById(R.id.tv_activity_renewal_collection_late_fine_applicable)
        mTv_lateFinePercentage =  findViewById(R.id.tv_activity_renewal_collection_late_fine_percentage)
        mTv_lateFine =  findViewById(R.id.tv_activity_renewal_collection_late_fine)
        mTv_walletBal =  findViewById(R.id.tv_activity_renewal_collection_wallet_bal)
        mCb_approval = findViewById(R.id.cb_activity_renewal_collection_check_for_approval)
        mCb_printReceipt = findViewById(R.id.cv_activity_renewal_collection_print_receipt)
        tvPhoneNumber = findViewById(R.id.tvPhoneNumber)
        mTvUnPair=  findViewById(R.id.tv_activity_print_loan_information_activity_total_balance_unpair)
        btnStartPrint = findViewById(R.id.btnStartPrint)
    }
    /**
     * Returns true only when both the net amount and the loaded policy number are non-empty; the
     * msg argument plays no part in the result.
     */
    private fun isValidate(msg: String): Boolean {
        if (txtNetAmount!!.text.toString().length == 0) {
            return false
        }
        if (txtPolicyNo!!.text.toString().length == 0) {
            return false
        }
        return true
    }

    /**
     * Example: with lastInstNo 4, amount 500 and net 1500, the range is 5 to 7. Integer division
     * drops any remainder, so a net of 1200 gives only two instalments, 5 to 6.
     */
    private fun getInstChange() {
        try {

            txtFromInstNo!!.text = (rData.lastInstNo + 1).toString()
            // A net amount like "1200.5" makes toInt throw, and so does an amount below 1, which
            // truncates to 0 and divides by zero. The catch then leaves From already updated while
            // To and the fine list stay unchanged.
            val noOfInst =
                txtNetAmount!!.text.toString().toInt() / rData.amount.toInt()
            txtToInstNo!!.text = (noOfInst + rData.lastInstNo).toString()
            // The late-fine query uses the loaded policy number, not the search text, together
            // with the range just written into the two fields.
            getRenewalLatefine(
                APILinks.GET_RENEWAL_LATE_FINE + "policyCode=" + txtPolicyNo!!.text.toString() +
                        "&fromInstNo=" + txtFromInstNo!!.text.toString() + "&toInstNo=" + txtToInstNo!!.text.toString()
            )

        } catch (e: Exception) {

            e.printStackTrace()
        }
    }

    private fun fetchValue(policyCode: String) {
        // The dialog stays up for the whole delay and is dismissed after the try/catch, whether or
        // not the lookup succeeds.
        val dialog = DialogUtils.showProgressDialog(this, "Loading...")
        // rData is reset before the lookup, so after a failed search the later steps work with an
        // empty RenewalData rather than the previous policy.
        rData = RenewalData()
        // The no-argument Handler posts to the looper of the calling thread. Here that is the main
        // thread, so the lookup and the field updates run there after 3000 ms.
        Handler().postDelayed(
            {
                val pm = PolicyManagement()
                try {
                    rData = pm.getPolicyDataForRenwal(policyCode)
                    txtPolicyHolderView!!.setText(rData.applicantName)
                    txtPolicyNo!!.setText(rData.policyCode)
                    txtDateOfCom!!.setText(rData.dateOfCom)
                    txtPlanCode!!.setText(rData.planCode)
                    txtTerm!!.setText(rData.term.toString())
                    txtAmount!!.setText(rData.amount.toString())
                    // Only the exact string "1" counts as applicable; any other value shows "No"
                    // with a percentage of "0".
                    if (rData.isLateFineApplicable == "1") {
                        mTv_lateFineApplicable.text = "Yes"

                        mTv_lateFinePercentage.text = rData.latePercentage
                    } else {
                        mTv_lateFinePercentage.text = "0"
                        mTv_lateFineApplicable.text = "No"
                    }
                    txtMode!!.setText(rData.mode)
                    cDate = rData.maturityDate
                    // The phone number shown here, which later receives the SMS, is read from
                    // TempData rather than from rData.
                    tvPhoneNumber.text = TempData.phoneNumber
                    ThisMonthDeposit = rData.thisMonthDeposit
                } catch (e: Exception) {
                    Toast.makeText(
                        applicationContext,
                        "Policy code not associated with this arranger",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                dialog.dismiss()
            }, 3000
        )
    }

    /**
     * Calls the stored procedure with the policy code and the instalment range. Every row writes
     * the label, so the last row wins. For example, rows "12.5" and then null leave the label at
     * "0" while actualLateFine stays 12.5. The result is true when the query ran, and false when
     * there is no connection or any exception occurs, including a LateFine that is not a number.
     */
    private fun calculateLateFine(policyCode: String, fromInst: String, toInst: String):Boolean {
        val con: Connection? = SqlManager().getSQLConnection()
        val data = RenewalData()
        var flag: Boolean
        try {
            if (con != null) {
                val cs: CallableStatement =
                    con.prepareCall("{call ADROID_GetCalculatedRenewalLateFine(?,?,?)}")
                cs.setString("@PolicyCode", policyCode)
                cs.setString("@FromInstNo", fromInst)
                cs.setString("@ToInstNo", toInst)
                cs.executeQuery()
                val rs: ResultSet = cs.getResultSet()

                while (rs.next()) {
                    if (rs.getString("LateFine") != null) {
                        mTv_lateFine!!.setText(rs.getString("LateFine"))
                        actualLateFine = rs.getString("LateFine").toFloat()
                    } else {
                        mTv_lateFine!!.setText("0")
                    }
                }
                flag = true
            } else {
                data.errorCode = 2
                data.errorString = "Network related problem."
                flag = false
            }
        } catch (e: Exception) {
            data.errorCode = 1
            data.errorString = e.message
            flag = false
        }
        return flag

    }


    /**
     * The list and total are cleared before the request.
     */
    private fun getRenewalLatefine(url: String) {
        arrayList.clear();
        latefineAdapter.notifyDataSetChanged()
        totalLatefine = 0.0;
        // A null response changes nothing, so the list stays empty and the previous visibility
        // stays as it was.
        GetDataParserArray(
            this,
            url, true
        ) { jsonArray ->
            if (jsonArray != null) {
                if (jsonArray.length() > 0) {
                    isLateFine = true
                    mLl_lateFineRoot.visibility = View.VISIBLE

                    for (i in 0 until jsonArray.length()) {
                        renewalLatefineSetGet = RenewalLatefineSetGet()
                        try {
                            val json: JSONObject =
                                jsonArray.getJSONObject(i)
                            renewalLatefineSetGet.instNo = json.getInt("InstNo")
                            renewalLatefineSetGet.latefine = json.getString("LateFine")
                            // Example: rows for instalments 5 and 6 with fines "10" and "12.5"
                            // give a total of 22.5, which is shown as "22.5". All-zero fines show
                            // "0.0".
                            totalLatefine += json.getString("LateFine").toDouble()
                            // PolicyCode is read but not kept on the item
                            json.getString("PolicyCode")
                            arrayList.add(renewalLatefineSetGet)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    latefineAdapter.notifyDataSetChanged();
                    mTv_totalLatefine!!.text = totalLatefine.toString()

                } else {
                    isLateFine = false
                    mLl_lateFineRoot.visibility = View.GONE
                    Toast.makeText(
                        this@ArrRenewalCollectionManualActivity,
                        "Late fine not applicable",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }


        };
    }

    /**
     * The holder name and the search box are left as they are. The shared late fine is reset
     * together with the fields.
     */
    private fun clearText() {
        txtPolicyNo!!.text = "";
        txtDateOfCom!!.text = "";
        txtPlanCode!!.text = "";
        txtTerm!!.text = "";
        txtAmount!!.text = "";
        txtMode!!.text = "";
        txtNetAmount!!.text = "";
        txtFromInstNo!!.text = "";
        txtToInstNo!!.text = "";

        actualLateFine = 0F;
    }
    private fun walletApproval() {
    }
    /**
     * Both the label and the stored balance come from WalletBalance in the first object as an
     * integer. An empty array sets the balance to 0, and a missing or non-integer value throws and
     * is caught, which leaves the previous balance in place.
     */
    private fun getWalletbalance(callURL: String){
        GetDataParserArray(this, callURL, true) {jsonArray ->
            try{
                if (jsonArray.length()>0){
                    val jsonObject = jsonArray.getJSONObject(0)
                    mTv_walletBal.text = "Wallet balance : - " + jsonObject.getInt("WalletBalance")
                    mInt_walletBal = jsonObject.getInt("WalletBalance")
                }else{
                    mTv_walletBal.text = "No Wallet balance found"
                    mInt_walletBal = 0
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Both buttons share one listener, which tells them apart through the which argument,
     * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private fun showDialogOK(
        message: String,
        okListener: DialogInterface.OnClickListener
    ) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            .setNegativeButton("Cancel", okListener)
            .create()
            .show()
    }

    /**
     * Copies the first response object into the static TempPrintReceptData fields that the print
     * screen reads. A missing key stops the copy partway, so fields already set keep their new
     * values and no screen opens. An empty or null response leaves the user on this screen.
     */
    private fun callValueForPrint(callURLPrint: String){
        GetDataParserArray(this, callURLPrint, true) { jsonArray ->
            if (jsonArray != null){
                if (jsonArray.length()>0){
                    try{
                        val jsonObject = jsonArray.getJSONObject(0)
                        TempPrintReceptData.REPORT_NAME = "INVESTMENT RECEIPT"
                        TempPrintReceptData.DATE_OF_COLLECTION = jsonObject.getString("CurrentDate")
                        TempPrintReceptData.AC_HOLDER_NAME = jsonObject.getString("Name")
                        TempPrintReceptData.PREV_TOTAL_BALANCE = jsonObject.getDouble("PrevTotBal")
                        // The total is worked out here rather than read from the response:
                        // PrevTotBal 2000 plus NetAmount 500 gives 2500.
                        TempPrintReceptData.TOTAL_BALANCE = jsonObject.getDouble("PrevTotBal") + jsonObject.getDouble("NetAmount")
                        TempPrintReceptData.MONTHLY_COLLECTION = jsonObject.getDouble("MonthlyCollection")
                        TempPrintReceptData.NO_OF_EMI = jsonObject.getInt("NoOfEMI")
                        TempPrintReceptData.NET_AMOUNT = jsonObject.getDouble("NetAmount")
                        TempPrintReceptData.AC_CODE = jsonObject.getString("acCode")
                        TempPrintReceptData.NO_OF_EMI_OR_RENEWAL = "No of Inst : "
                        startActivity(Intent(this, PrintRenewalFlexiInfoActivity::class.java))
                        finish()
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    }catch (e:JSONException){
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // 115 is the request code used when opening the printer scanning screen
        if (requestCode == 115 && resultCode == RESULT_OK) {
            // A cancelled scan skips this refresh, leaving the state set by the tap that opened
            // the scanner.
            initViews()
        }
    }
}
