/*
 * Runs a renewal payment screen for one policy. A search first asks the server whether a renewal
 * is already pending; if none is, the policy is loaded into the form. Entering an instalment count
 * sets the net amount and the from/to instalment range, then fetches per-instalment late fines
 * whose sum goes into the shared actualLateFine. Saving passes the form to
 * PolicyManagement.insertRenewal; on success it sends a confirmation SMS, may fetch receipt data
 * for printing, and reopens a fresh copy of this screen. The receipt checkbox and pairing label
 * show or hide the save button depending on whether Printooth.hasPairedPrinter() is true.
 */
package com.gallato.benegold

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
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

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gallato.benegold.adapters.LatefineAdapter
import com.gallato.benegold.bean.RenewalData
import com.gallato.benegold.bl.DialogUtils
import com.gallato.benegold.dl.PolicyManagement
import com.gallato.benegold.kotlinClass.PrintLoanInformationActivity
import com.gallato.benegold.model.RenewalLatefineSetGet
import com.gallato.benegold.mssql.SqlManager
import com.gallato.benegold.others.APILinks
import com.gallato.benegold.others.SMS_Info
import com.gallato.benegold.others.TempData
import com.gallato.benegold.others.TempPrintReceptData
import com.gallato.benegold.parsers.GetDataParserArray
import com.gallato.benegold.print.Printooth
import com.gallato.benegold.print.ui.ScanningActivity
import com.gallato.benegold.print.utilities.Printing
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler

import cz.msebera.android.httpclient.Header

import java.io.InputStream
import java.io.OutputStream
import java.net.URLEncoder
import java.sql.CallableStatement
import java.sql.ResultSet
import java.util.UUID

import org.json.JSONException

/**
 * Most view fields are nullable and filled only by setViewReferences, and nearly every method
 * dereferences them with !!, so that call must run before anything else touches the views.
 */
class RenewalCollectionActivity : AppCompatActivity() {

    var txtPolicyHolderView: TextView? = null
    var txtPolicyNo: TextView? = null
    var txtDateOfCom: TextView? = null
    var txtPlanCode: TextView? = null
    var txtTerm: TextView? = null
    var txtAmount: TextView? = null
    var txtMode: TextView? = null
    var txtNetAmount: TextView? = null
    var txtSearchPolicy: EditText? = null
    var txtRenewalInstNo: EditText? = null
    var txtFromInstNo: TextView? = null
    var txtToInstNo: TextView? = null

    private var mRv_latefine: RecyclerView? = null
    private var mLl_lateFineRoot: LinearLayout? = null
    private var mCb_lateFinePay: CheckBox? = null
    var mTv_lateFine: TextView? = null
    var mTv_devByGen: TextView? = null
    private var mCb_printReceipt: CheckBox? = null
    var mTv_phone: TextView? = null
    private var mTv_lateFinePercentage: TextView? = null
    private var mTv_lateFineApplicable: TextView? = null
    var mTv_totalLatefine: TextView? = null
    var mEt_lateFineAmountPaid: EditText? = null

    /**
     * Holds the loaded policy. fetchValue replaces it with a new RenewalData before loading, and
     * getInstChange and insertRenew read amount and lastInstNo from it, so they see a fresh
     * RenewalData's values until a search succeeds.
     */
    var rData = RenewalData()
    /**
     * Filled from rData.maturityDate in fetchValue, and used as the "Deposit Date" line in
     * getStringForPrint.
     */
    var cDate: String = ""
    /**
     * True only when the last late-fine query returned at least one row. insertRenew passes this
     * field, not its own parameter, to insertRenewal.
     */
    private var isLateFine: Boolean = false
    private val lateFinePaidCommaSep: String = ""
    private val lateFineNotPaid: String = ""
    /**
     * Mirrors the late-fine checkbox and is passed through to insertRenewal.
     */
    private var isLateFinePaid: Boolean = false
    var btnSave: Button? = null
    var btnSearchPolicy: Button? = null
    var btnView: Button? = null
    /**
     * Reset to 0 at the start of each getRenewalLatefine call, then summed over the rows that come
     * back.
     */
    var totalLatefine: Double = 0.0
    private var latefineAdapter: LatefineAdapter? = null
    private var arrayList: ArrayList<RenewalLatefineSetGet>? = null
    private var renewalLatefineSetGet: RenewalLatefineSetGet? = null
    /**
     * Copied from rData.thisMonthDeposit. insertRenew adds the new net amount to it to get the
     * monthly figure in the SMS.
     */
    var ThisMonthDeposit: Double = 0.0
    /**
     * Holds insertRenewal's result: 0 is success, 50005 is a pending approval, and anything else
     * is an error. It starts at 1, so it never reads as success before an insert.
     */
    private var insertErrorCode: Int = 1
    /**
     * The printer methods append each error to this text and toast the whole string, so earlier
     * messages are shown again.
     */
    private var value = ""
    var isSuccess: Boolean = false
    /**
     * Set by the receipt checkbox. After a successful save, insertRenew fetches receipt data only
     * when this is true.
     */
    private var printStatus: Boolean = false
    /**
     * lateinit, assigned in setViewReferences. The click listener in onCreate needs it to be set
     * first.
     */
    lateinit var btnStartPrint: Button

    var mTvUnPair: TextView? = null
    var printing: Printing? = null

    /**
     * Order matters here. setViewReferences must come first because adapters, layoutManagers and
     * clearText all dereference views. adapters creates arrayList, which getRenewalLatefine clears
     * later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renewal_collection)


        setViewReferences()
        adapters()
        layoutManagers()
        clearText()

        // getDefaultAdapter returns null on hardware without Bluetooth. InitPrinter's !! then
        // throws, and its catch shows the error.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        if (Printooth.hasPairedPrinter()) {
            printing = Printooth.printer()
        }

        FinitViews()


        // When checked, the pairing label and print button appear, and save stays visible only
        // with a paired printer. When unchecked, both are hidden and save is shown, so saving
        // without a receipt never needs a printer.
        mCb_printReceipt!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                printStatus = true
                mTvUnPair!!.visibility = View.VISIBLE
                btnStartPrint.visibility = View.VISIBLE
                // Save is hidden and then shown again only when paired, so with the box checked
                // and no printer the user cannot save.
                btnSave!!.visibility = View.GONE
                if (Printooth.hasPairedPrinter()) {
                    btnSave!!.visibility = View.VISIBLE
                } else {
                    btnSave!!.visibility = View.GONE
                }
            } else {
                printStatus = false
                mTvUnPair!!.visibility = View.GONE
                btnStartPrint.visibility = View.GONE
                btnSave!!.visibility = View.VISIBLE
            }
        }
        mCb_lateFinePay!!.setOnCheckedChangeListener { buttonView, isChecked ->
            isLateFinePaid = isChecked
        }

        // Does no printing itself. Without a paired printer it shows a toast; with one it reveals
        // the save button.
        btnStartPrint.setOnClickListener {
            if (!Printooth.hasPairedPrinter()) {
                Toast.makeText(this, "Please pair with Printer", Toast.LENGTH_SHORT).show()
            } else if (Printooth.hasPairedPrinter()) {
                btnSave!!.visibility = View.VISIBLE
            } else {
                btnSave!!.visibility = View.GONE
            }
        }


        // If a printer is paired, this unpairs it; otherwise it opens ScanningActivity under
        // request code 115, and onActivityResult calls initViews on an OK result. initViews also
        // runs at once, so after an unpair the label and save button update immediately.
        mTvUnPair!!.setOnClickListener {
            if (Printooth.hasPairedPrinter()) Printooth.removeCurrentPrinter() else {
                startActivityForResult(
                    Intent(this, ScanningActivity::class.java),
                    115
                )
            }
            initViews()
        }


        // A blank code is rejected. Otherwise the raw search text is appended to the pending-check
        // URL, and the policy is loaded only if that check reports nothing pending.
        btnSearchPolicy!!.setOnClickListener(View.OnClickListener {
            if (txtSearchPolicy!!.editableText.toString().trim().isEmpty()) {
                Toast.makeText(this, "Policy Code Required.", Toast.LENGTH_LONG).show()
                return@OnClickListener
            }
            checkIfAnyRenewalPending(APILinks.CHECK_IF_ANY_RENEWAL_PENDING + txtSearchPolicy!!.editableText)
        })

        // Clears the late fine before recalculating. An empty late-fine response leaves
        // actualLateFine untouched, so without this reset an earlier policy's total would be saved
        // with the new one.
        btnView!!.setOnClickListener {
            actualLateFine = 0f
            getInstChange()
        }

        // Losing focus also recomputes the instalments. Unlike the view button, this path does not
        // reset actualLateFine first.
        txtRenewalInstNo!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                getInstChange()
            }
        }

        // Saving needs non-empty net amount and policy number. The displayed from/to instalments
        // and the shared actualLateFine are sent as they stand.
        btnSave!!.setOnClickListener {
            if (!isValidate("")) {
                Toast.makeText(applicationContext, "Please Fill Data", Toast.LENGTH_LONG).show()
            } else {
                insertRenew(
                    txtPolicyNo!!.text.toString(),
                    txtFromInstNo!!.text.toString(),
                    txtToInstNo!!.text.toString(),
                    actualLateFine,
                    isLateFine,
                    isLateFinePaid
                )
            }
        }
    }


    /**
     * Refreshes the pairing label and makes the save button visible exactly when a printer is
     * paired. It is called after pairing changes.
     */
    fun initViews() {
        mTvUnPair!!.setText(
            if (Printooth.hasPairedPrinter()) "Un-pair ${Printooth.getPairedPrinter()?.name}" else "Pair with printer"
        )

        if (Printooth.hasPairedPrinter()) {
            btnSave!!.visibility = View.VISIBLE
        } else {
            btnSave!!.visibility = View.GONE
        }
    }


    /**
     * Updates only the pairing label, leaving save button visibility as onCreate left it.
     */
    fun FinitViews() {
        mTvUnPair!!.text =
            if (Printooth.hasPairedPrinter()) "Un-pair ${Printooth.getPairedPrinter()?.name}" else "Pair with printer"

    }

    /**
     * Builds a plain-text receipt from the current form and cDate, one field per line. For
     * example, instalments 5 to 7 give "Inst. No : 5 to 7". The trailing blank lines add paper
     * feed after the text.
     */
    private fun getStringForPrint(): String {

        val pCode = txtPolicyNo!!.text.toString()
        val appName = txtPolicyHolderView!!.text.toString()
        var fromInst = txtFromInstNo!!.text.toString()
        val toInst = txtToInstNo!!.text.toString()
        val amt = txtNetAmount!!.text.toString()
        val date = cDate

        var printData = " Example Deposit Society\n\n"
        printData += " - - Renewal payment - - \n\n"
        printData += "Policy Code : $pCode\n"
        printData += "Applicant Name : $appName\n"
        printData += "Deposit Date : $date\n"
        printData += "Inst. No : $fromInst to $toInst\n"
        printData += "Net Amount : $amt\n\n\n"
        printData += "Thank you for your payment.\n\n\n"
        printData += "Your payment is pending approval\n\n\n\n\n"

        return printData
    }

    var bluetoothAdapter: BluetoothAdapter? = null
    var bluetoothDevice: BluetoothDevice? = null

    var outputStream: OutputStream? = null
    var inputStream: InputStream? = null
    @Volatile
    private var stopWorker = false

    private var readBufferPosition: Int = 0
    private lateinit var readBuffer: ByteArray

    var workerThread: Thread? = null

    /**
     * Opened in InitPrinter and closed in IntentPrint after a single write, so each print makes a
     * fresh connection.
     */
    var socket: BluetoothSocket? = null

    /**
     * Encodes the text as UTF-8 with Kotlin's toByteArray, connects through InitPrinter, writes
     * the bytes, then closes the stream and socket. If InitPrinter failed and left no stream, the
     * !! throws and the catch shows the error.
     */
    fun IntentPrint(txtvalue: String) {

        val btbyte: ByteArray = txtvalue.toByteArray()

        val xl = btbyte.count().toByte()
        val cc = byteArrayOf(0xAA.toByte(), 0x55, 2, 0)
        cc[3] = xl

        InitPrinter()
        try {
            outputStream!!.write(btbyte)
            //this method closes the connection to the bluetooth printer.
            outputStream!!.close()
            socket!!.close()

        } catch (ex: Exception) {
            value += "$ex\nExcep IntentPrint \n"
            Toast.makeText(applicationContext, value, Toast.LENGTH_LONG).show()
        }
    }


    /**
     * If Bluetooth is off, this asks the user to enable it but does not wait for the answer, and
     * the connection attempt below goes ahead at once. With no bonded devices it shows a toast and
     * returns without opening a socket.
     */
    @SuppressLint("MissingPermission")
    fun InitPrinter() {
        try {

            if (!bluetoothAdapter!!.isEnabled) {
                val enableBluetooth = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBluetooth, 0)
            }


            val pairedDevices = bluetoothAdapter!!.bondedDevices
            if (pairedDevices.size > 0) {
                for (device in pairedDevices) {
                    // the last bonded device is the one used
                    bluetoothDevice = device
                }
            } else {
                value += "No Devices found"
                Toast.makeText(applicationContext, value, Toast.LENGTH_LONG).show()
                return
            }


            //Standard uuid for SPP(Serial Port Service)
            val uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

            // Looks up createRfcommSocket(int) by reflection and opens RFCOMM channel 1 on the
            // chosen device. A missing method or a refused connection throws, and the catch
            // reports it; connect() blocks until it succeeds or fails.
            val m = bluetoothDevice!!.javaClass.getMethod(
                "createRfcommSocket",
                Int::class.javaPrimitiveType
            )
            socket = m.invoke(bluetoothDevice, 1) as BluetoothSocket
            socket!!.connect()

            outputStream = socket!!.outputStream
            inputStream = socket!!.inputStream

        } catch (ex: Exception) {
            value += "$ex\n InitPrinter \n"
            Toast.makeText(applicationContext, value, Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Expects a JSON array whose first element is an int flag. A 1 shows the pending-approval
     * toast. A 0 loads the policy, reading the search field again when the response arrives. Other
     * values do nothing, a null response is ignored, and an empty array shows a generic error.
     */
    private fun checkIfAnyRenewalPending(url: String) {
        GetDataParserArray(
            this@RenewalCollectionActivity,
            url,
            true
        ) { `object` ->
            if (`object` != null) {
                if (`object`.length() > 0) {
                    try {
                        if (`object`.getInt(0) == 1) {
                            Toast.makeText(
                                this@RenewalCollectionActivity,
                                "Please check for any pending approval",
                                Toast.LENGTH_LONG
                            ).show()
                        } else if (`object`.getInt(0) == 0) {
                            fetchValue(txtSearchPolicy!!.editableText.toString())
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    Toast.makeText(this@RenewalCollectionActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun layoutManagers() {
        val layoutManager = LinearLayoutManager(this)
        mRv_latefine!!.layoutManager = layoutManager
    }

    /**
     * The adapter keeps this same list. getRenewalLatefine clears and refills it in place and then
     * notifies, so arrayList must not be replaced with a new list.
     */
    private fun adapters() {
        arrayList = ArrayList()
        latefineAdapter = LatefineAdapter(this, arrayList!!)
        mRv_latefine!!.adapter = latefineAdapter
    }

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
        mCb_lateFinePay = findViewById(R.id.cb_activity_arranger_renewal_collection)
        mRv_latefine =
            findViewById(R.id.rv_activity_renewal_collection_loan_emi_late_fine)
        mTv_lateFineApplicable =
            findViewById(R.id.tv_activity_renewal_collection_late_fine_applicable)
        mTv_lateFinePercentage =
            findViewById(R.id.tv_activity_renewal_collection_late_fine_percentage)
        mTv_lateFine = findViewById(R.id.tv_activity_renewal_collection_late_fine)
        mCb_printReceipt =
            findViewById(R.id.cv_activity_renewal_collection_print_receipt)
        mTv_phone = findViewById(R.id.tvPhoneNumber)
        mTvUnPair = findViewById(R.id.tv_activity_print_loan_information_activity_total_balance_unpair)
        btnStartPrint = findViewById(R.id.btnStartPrint)
    }

    /**
     * Returns true only when both the net amount and the policy number texts are non-empty; msg is
     * not read.
     */
    private fun isValidate(msg: String): Boolean {
        return !(txtNetAmount!!.text.toString().length == 0 || txtPolicyNo!!.text.toString()
            .length == 0)
    }

    private fun getInstChange() {
        try {
            txtNetAmount!!.text =
                (rData.amount * Integer.parseInt(txtRenewalInstNo!!.editableText.toString())
                    .toDouble()).toString()
            txtFromInstNo!!.text = (rData.lastInstNo + 1).toString()
            txtToInstNo!!.text = (rData.lastInstNo + Integer.parseInt(txtRenewalInstNo!!.editableText.toString())).toString()
            val pCode = txtPolicyNo!!.text.toString()
            val fromInst = txtFromInstNo!!.text.toString()
            getRenewalLatefine(APILinks.GET_RENEWAL_LATE_FINE + "policyCode=" + pCode + "&fromInstNo=" + fromInst + "&toInstNo=" + txtToInstNo!!.text)

        } catch (e: Exception) {
            // an invalid instalment count leaves the fields unchanged
        }
    }

    /**
     * Clears rData, shows a progress dialog, and posts the load with a 3000 ms delay on the
     * Handler of the calling thread. The policy query and all form updates run inside that
     * runnable. The dialog is dismissed whether the load succeeds or throws.
     */
    private fun fetchValue(policyCode: String) {

        val progressBar = DialogUtils.showProgressDialog(this@RenewalCollectionActivity,"Loading...")
        rData = RenewalData()

        Handler().postDelayed(Runnable {
            val pManagement = PolicyManagement()
            try {
                rData = pManagement.getPolicyDataForRenwal(policyCode)
                txtPolicyHolderView!!.text = rData.applicantName
                txtPolicyNo!!.text = rData.policyCode
                txtDateOfCom!!.text = rData.dateOfCom
                txtPlanCode!!.text = rData.planCode
                txtTerm!!.text = rData.term.toString()
                txtAmount!!.text = rData.amount.toString()
                // Only the exact string "1" counts as applicable. Any other value shows "No" with
                // a 0 percentage.
                if (rData.isLateFineApplicable == "1") {
                    mTv_lateFineApplicable!!.text = "Yes"
                    mTv_lateFinePercentage!!.text = rData.latePercentage
                } else {
                    mTv_lateFinePercentage!!.text = "0"
                    mTv_lateFineApplicable!!.text = "No"
                }
                txtMode!!.text = rData.mode
                cDate = rData.maturityDate
                mTv_phone!!.text = TempData.phoneNumber
                ThisMonthDeposit = rData.thisMonthDeposit
            } catch (ex: Exception) {
                Toast.makeText(applicationContext, "Error Occurred", Toast.LENGTH_SHORT).show()

            }
            progressBar.dismiss()

        }, 3000)

    }

    /**
     * Runs after the same 3000 ms delay as fetchValue. The insert uses the isLateFine field rather
     * than isLateFineApplied. Balance example: amount 500, lastInstNo 4 and net 1500 give a
     * previous balance of 2000 and a total of 3500; with ThisMonthDeposit 1000 the monthly figure
     * is 2500.
     */
    private fun insertRenew(
        polCode: String,
        instNoFrom: String,
        instNoTo: String,
        lFine: Float,
        isLateFineApplied: Boolean,
        isLateFinePaid: Boolean
    ) {
        val progressBar = DialogUtils.showProgressDialog(this@RenewalCollectionActivity,"Loading...")
        Handler().postDelayed(Runnable {

            val pManagement = PolicyManagement()

            try {
                insertErrorCode = pManagement.insertRenewal(
                    polCode, instNoFrom, instNoTo, lFine,
                    isLateFine, isLateFinePaid
                )
                // On success, the SMS request and the optional receipt fetch are both started
                // asynchronously, and then this screen is immediately replaced by a fresh
                // instance. Their callbacks can therefore arrive after finish.
                if (insertErrorCode == 0) {
                    isSuccess = false
                    val previousBalace = rData.amount * rData.lastInstNo
                    val currentBalance: Double = txtNetAmount!!.text.toString().toDouble()
                    val totalBalance: Double = previousBalace + currentBalance
                    val monthlyDeposit: Double = ThisMonthDeposit + currentBalance
                    sendSmsConfirmation(
                        txtSearchPolicy!!.text.toString(),
                        TempData.phoneNumber,
                        txtNetAmount!!.text.toString(),
                        totalBalance,
                        monthlyDeposit
                    )
                    if (printStatus) {
                        val renewCode = txtSearchPolicy!!.text.toString()
                        callValueForPrint(APILinks.GET_RENEW_RECEIPT + "renewCode=" + renewCode + "&netAmount=" + txtNetAmount!!.text)
                    }

                    clearText()
                    actualLateFine = 0f
                    Toast.makeText(applicationContext, "Successfully Saved.", Toast.LENGTH_LONG)
                        .show()
                    startActivity(Intent(this@RenewalCollectionActivity, RenewalCollectionActivity::class.java))
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    finish()
                }
                else if (insertErrorCode == 50005) {
                    Toast.makeText(this,"Please approve the previous pending approval",Toast.LENGTH_LONG).show()
                }
                else {
                    Toast.makeText(applicationContext, "Error Occurred", Toast.LENGTH_SHORT).show()
                }
            } catch (ex: Exception) {
                Toast.makeText(applicationContext, "Error Occurred", Toast.LENGTH_SHORT).show()

            }
            progressBar.dismiss()

        }, 3000)

    }

    /**
     * Builds the confirmation text from the deposit and balances and URL-encodes every query
     * value. It sends the request as an asynchronous GET. Both success and failure reopen this
     * screen unless the save path has already finished it.
     */
    private fun sendSmsConfirmation(
        policyCode: String,
        custMobileNumber: String,
        depositedAmt: String,
        totalBalace: Double,
        currentbalance: Double
    ) {
        val message =
            "Dear Customer, thank you for deposited your premium, Policy ID " + policyCode + ", Date Customer. Deposited Amount " + depositedAmt + " This month Balance " + currentbalance + ", total Balance " + totalBalace + ", Example Deposit Society."
        val urlForm =
            "https://sms.example/api/api_http.php?username=" + encodeQueryValue(SMS_Info.SMS_USER_NAME) + "&password=" + encodeQueryValue(SMS_Info.SMS_API_PASSWORD) + "&to=" + encodeQueryValue(custMobileNumber) + "&senderid=" + encodeQueryValue(SMS_Info.SMS_SENDER_ID) + "&text=" + encodeQueryValue(message) + "&route=Informative&type=text&datetime=2017-03-24%2014%3A03%3A14"
        val client = AsyncHttpClient()
        client[urlForm, object : AsyncHttpResponseHandler() {
            override fun onSuccess(
                statusCode: Int,
                headers: Array<Header?>?,
                responseBody: ByteArray?
            ) {
                // the save has already reopened this screen
                if (isFinishing) return
                startActivity(Intent(this@RenewalCollectionActivity, RenewalCollectionActivity::class.java))
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                finish()
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<Header?>?,
                responseBody: ByteArray?,
                error: Throwable?
            ) {
                if (isFinishing) return
                startActivity(Intent(this@RenewalCollectionActivity, RenewalCollectionActivity::class.java))
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                finish()
            }
        }]
    }

    /**
     * A null value becomes an empty string. URLEncoder uses form encoding, so a space becomes '+'.
     */
    private fun encodeQueryValue(value: String?): String {
        return URLEncoder.encode(value ?: "", "UTF-8")
    }

    /**
     * Reads the first object of the response array into the static TempPrintReceptData fields,
     * then opens PrintLoanInformationActivity and finishes. A missing key throws JSONException
     * before the new screen starts, so nothing is opened. An empty or null response does nothing.
     */
    private fun callValueForPrint(url: String) {
        GetDataParserArray(this, url, true
        ) { `object` ->
            if (`object` != null) {
                if (`object`.length() > 0) {
                    try {
                        val dataObj = `object`.getJSONObject(0)
                        TempPrintReceptData.REPORT_NAME = "INVESTMENT RECEIPT"
                        TempPrintReceptData.DATE_OF_COLLECTION = dataObj.getString("CurrentDate")
                        TempPrintReceptData.AC_HOLDER_NAME = dataObj.getString("Name")
                        TempPrintReceptData.PREV_TOTAL_BALANCE = dataObj.getDouble("PrevTotBal")
                        TempPrintReceptData.TOTAL_BALANCE = dataObj.getDouble("TotalBal")
                        TempPrintReceptData.MONTHLY_COLLECTION =
                            dataObj.getDouble("MonthlyCollection")
                        TempPrintReceptData.NO_OF_EMI = dataObj.getInt("NoOfEMI")
                        TempPrintReceptData.NET_AMOUNT = dataObj.getDouble("NetAmount")
                        TempPrintReceptData.AC_CODE = dataObj.getString("acCode")
                        TempPrintReceptData.NO_OF_EMI_OR_RENEWAL = "No of Inst : "
                        startActivity(
                            Intent(
                                this,
                                PrintLoanInformationActivity::class.java
                            )
                        )
                        finish()
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Calls the stored procedure with three named parameters. Each result row overwrites both the
     * label and actualLateFine, so the last row wins. A null LateFine shows 0 but keeps the
     * previous actualLateFine. Returns true whenever a connection exists and nothing throws, even
     * with no rows; the error codes go on a local RenewalData that is then discarded.
     */
    private fun calculateLateFine(policyCode: String, fromInst: String, toInst: String): Boolean {
        var isCalculated = false
        val connect = SqlManager().getSQLConnection()
        val rData = RenewalData()
        val cs: CallableStatement
        val rs: ResultSet
        try {
            if (connect != null) {
                cs = connect.prepareCall("{call ADROID_GetCalculatedRenewalLateFine(?,?,?)}")
                cs.setString("@PolicyCode", policyCode)
                cs.setString("@FromInstNo", fromInst)
                cs.setString("@ToInstNo", toInst)
                cs.executeQuery()
                rs = cs.getResultSet()
                while (rs.next()) {
                    if (rs.getString("LateFine") != null) {
                        mTv_lateFine!!.setText(rs.getString("LateFine"))
                        actualLateFine = rs.getString("LateFine").toFloat()
                    } else {
                        mTv_lateFine!!.setText("0")
                    }
                }
                isCalculated = true
            } else {
                rData.errorCode = 2
                rData.errorString = "Network related problem."
            }
        } catch (e: Exception) {
            rData.errorCode = 1
            rData.errorString = e.message
        }
        return isCalculated
    }

    // latefine data retrieve
    private fun getRenewalLatefine(URL: String) {
        // Empties the list and the total before the request, so rows from the previous range
        // disappear while the new one loads.
        arrayList!!.clear()
        latefineAdapter!!.notifyDataSetChanged()
        totalLatefine = 0.0
        GetDataParserArray(
            this@RenewalCollectionActivity,
            URL,
            true
        ) { `object` ->
            if (`object` != null) {
                // Each row adds its LateFine to the total. For example, fines of 10, 10 and 12.5
                // give 32.5, which is shown and stored in actualLateFine as 32.5f. An empty array
                // hides the section and clears isLateFine but leaves actualLateFine unchanged.
                if (`object`.length() > 0) {
                    isLateFine = true
                    mLl_lateFineRoot!!.visibility = View.VISIBLE
                    for (i in 0 until `object`.length()) {
                        renewalLatefineSetGet = RenewalLatefineSetGet()
                        try {
                            val dataObj = `object`.getJSONObject(i)
                            renewalLatefineSetGet!!.instNo = dataObj.getInt("InstNo")
                            renewalLatefineSetGet!!.latefine = dataObj.getString("LateFine")
                            totalLatefine += dataObj.getString("LateFine").toDouble()
                            dataObj.getString("PolicyCode")
                            arrayList!!.add(renewalLatefineSetGet!!)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    latefineAdapter!!.notifyDataSetChanged()
                    mTv_totalLatefine!!.text = "$totalLatefine"
                    actualLateFine = totalLatefine.toFloat()
                } else {
                    isLateFine = false
                    mLl_lateFineRoot!!.visibility = View.GONE
                    Toast.makeText(
                        this@RenewalCollectionActivity,
                        "Late fine not applicable",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Resets the policy and amount fields and the late fine. It leaves the holder name, search
     * text and instalment count as entered.
     */
    private fun clearText() {
        txtPolicyNo!!.text = ""
        txtDateOfCom!!.text = ""
        txtPlanCode!!.text = ""
        txtTerm!!.text = ""
        txtAmount!!.text = ""
        txtMode!!.text = ""
        txtNetAmount!!.text = ""
        txtFromInstNo!!.text = ""
        txtToInstNo!!.text = ""
        actualLateFine = 0f
    }

    /**
     * Goes to MainActivity and finishes, instead of returning to whatever screen was below.
     */
    public override fun onBackPressed() {
        startActivity(Intent(this@RenewalCollectionActivity, MainActivity::class.java))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }

    /**
     * 115 is the request code used when opening ScanningActivity from the pairing label.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 115 && resultCode == Activity.RESULT_OK) initViews()
    }

    /**
     * Stored in the companion, so the value is shared by every instance of this activity and
     * survives the restart after a save. That is why the view button, insertRenew and clearText
     * each reset it explicitly.
     */
    companion object{
        private var actualLateFine: Float = 0f
    }
}
