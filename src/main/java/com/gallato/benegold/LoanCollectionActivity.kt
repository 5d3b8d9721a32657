/*
 * Drives one cash EMI collection: a loan code is checked for pending approvals over HTTP, the loan
 * is loaded through LoanManagement, the deposit is turned into an instalment range, late fines for
 * that range are fetched, then EMI breakup rows are read from a stored procedure over cn. Save
 * packs the rows into a LoanEMIPaymentData and submits it; success sends an SMS request and, when
 * receipt printing is checked, loads TempPrintReceptData and opens the print screen. Search, view
 * and save must run in that order, since each reads fields the previous one filled. Printooth
 * pairing controls save-button visibility while printing is on.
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
import com.gallato.benegold.activities.ArrLoanCollectionManualActivity
import com.gallato.benegold.adapters.LatefineAdapter
import com.gallato.benegold.bean.LoanData
import com.gallato.benegold.bean.LoanEMIBrakupData
import com.gallato.benegold.bean.LoanEMIPaymentData
import com.gallato.benegold.bl.DialogUtils
import com.gallato.benegold.dl.LoanManagement
import com.gallato.benegold.kotlinClass.PrintLoanInformationActivity
import com.gallato.benegold.model.RenewalLatefineSetGet
import com.gallato.benegold.mssql.SqlManager
import com.gallato.benegold.others.APILinks
import com.gallato.benegold.others.SMS_Info
import com.gallato.benegold.others.TempPrintReceptData
import com.gallato.benegold.parsers.GetDataParserArray
import com.gallato.benegold.print.Printooth
import com.gallato.benegold.print.ui.ScanningActivity
import com.gallato.benegold.print.utilities.Printing
import com.gallato.benegold.store.GlobalStore
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import cz.msebera.android.httpclient.Header
import java.io.InputStream
import java.io.OutputStream
import java.sql.CallableStatement
import java.sql.Connection
import java.sql.ResultSet
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.UUID
import org.json.JSONException

/**
 * Registers itself as the click listener for the search, view and save buttons, and onClick tells
 * them apart by comparing the clicked view.
 */
class LoanCollectionActivity : AppCompatActivity(), View.OnClickListener {
    var txtSearchLoan: EditText? = null
    var txtDepositAmount: EditText? = null
    var txtLoanHolderName: TextView? = null
    var txtLoanCode: TextView? = null
    var txtLoanDate: TextView? = null
    var txtLoanAmount: TextView? = null
    var txtLoanTerm: TextView? = null
    var txtLoanEMIAmount: TextView? = null
    var txtLoanMode: TextView? = null
    var txtLoanEMIFromInstNo: TextView? = null
    var txtLoanEMIToInstNo: TextView? = null
    var devBygen: TextView? = null
    var btnSearchLoan: Button? = null
    var btnEMIView: Button? = null
    var btnLoanEMISave: Button? = null
    var lData: LoanData? = null
    var bData: LoanEMIBrakupData? = null
    var arrayListBreakUp:ArrayList<LoanEMIBrakupData>? = null
    /**
     * Opened when the activity instance is constructed, before onCreate, and closed in onDestroy;
     * getLoanEMIBrakupData returns a single network-error entry when it is null.
     */
    var cn: Connection? = SqlManager().getSQLConnection()
    var cDate: String = ""
    /**
     * Set in onCreate in dd/MM/yy form and inserted into the SMS text; being lateinit, reading it
     * before onCreate throws.
     */
    lateinit var CurrDate: String
    lateinit var  btnStartPrint:Button
        /**
         * Assigned only when Printooth already has a paired printer at startup; otherwise it stays
         * null.
         */
        var printing: Printing? = null
        /**
         * Collects exception text from the Bluetooth print helpers and is never cleared, so each
         * toast also repeats every earlier error.
         */
        private var value = ""
        /**
         * Sum of lateFineAmt over the saved breakup rows, added to the deposit in
         * getStringForPrint; each save press adds to it again within the same activity instance.
         */
        var LateFineSummary: Int = 0

    var mTvUnPair: TextView? = null
    var tvPhone: TextView? = null


        /**
         * Empties the search box, deposit box and every loan detail view after a save without
         * printing; the phone view and late-fine list are left as they are.
         */
        private fun clearText() {
            txtSearchLoan!!.setText("")
            txtDepositAmount!!.setText("")
            txtLoanHolderName!!.setText("")
            txtLoanCode!!.setText("")
            txtLoanDate!!.setText("")
            txtLoanAmount!!.setText("")
            txtLoanTerm!!.setText("")
            txtLoanEMIAmount!!.setText("")
            txtLoanMode!!.setText("")
            txtLoanEMIFromInstNo!!.setText("")
            txtLoanEMIToInstNo!!.setText("")
        }


    // RECYCLER VIEW INITIALIZATIONS
    private var mLl_lateFineRoot: LinearLayout? = null
    private var mTv_totalLatefine: TextView? = null
    private var mRv_latefine: RecyclerView? = null
    private var mCb_lateFinePay: CheckBox? = null
    private var mCb_printReceipt: CheckBox? = null
    /**
     * Backing list shared with latefineAdapter; getLoanEmiLatefine clears and refills it in place
     * so the adapter keeps the same reference, and the same list is handed to the breakup query as
     * its late-fine source.
     */
    private var arrayList: ArrayList<RenewalLatefineSetGet>? = null
    private var latefineAdapter: LatefineAdapter? = null
    private var renewalLatefineSetGet: RenewalLatefineSetGet? = null
    /**
     * Running sum of the LateFine strings in the last late-fine response, shown in
     * mTv_totalLatefine.
     */
    private var totalLatefine: Double = 0.0
    private var isLateFine: Boolean = false
    /**
     * Mirrors the late-fine checkbox and is sent as isDueLateFine when the payment is saved.
     */
    private var isLateFinePaid: Boolean = false
    /**
     * Mirrors the print-receipt checkbox; after a successful save it decides between loading
     * receipt data and clearing the form.
     */
    private var printStatus: Boolean = false

    var outputStream: OutputStream? = null
    var inputStream: InputStream? = null
    var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Opened by InitPrinter and closed again by IntentPrint after one write.
     */
    var socket: BluetoothSocket? = null
    var bluetoothDevice: BluetoothDevice? = null
    var workerThread: Thread? = null
    @Volatile
    private var stopWorker: Boolean = false
    private var readBufferPosition: Int = 0
    private var readBuffer: ByteArray? = null

    /**
     * Order matters here: views must be found before handlers, adapter and layout manager are
     * attached, and FinitViews and the listeners below all dereference those view references.
     */
    @SuppressLint("SimpleDateFormat")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loan_collection)
        setViewReferences()
        bindEventHandlers()
        adapters()
        layoutManagers()
        // CurrDate is formatted once, so a screen kept open past midnight keeps the earlier date
        // in its SMS text.
        val calendar = Calendar.getInstance()
        @SuppressLint("SimpleDateFormat") val simpleDateIN = SimpleDateFormat("dd/MM/yy")
        CurrDate = simpleDateIN.format(calendar.time)
        if (Printooth.hasPairedPrinter()) printing = Printooth.printer()
        FinitViews()
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()


        // Only records the choice; it is read when the save payload is built.
        mCb_lateFinePay!!.setOnCheckedChangeListener { compoundButton, b ->
            isLateFinePaid = b
        }

        // With printing on, save is shown only if a printer is already paired, so a receipt cannot
        // be requested without one; with printing off, save is always shown and the pairing
        // controls are hidden.
        mCb_printReceipt!!.setOnCheckedChangeListener { compoundButton, b ->
            when (b) {
                true -> {
                    printStatus = true
                    mTvUnPair!!.setVisibility(View.VISIBLE)
                    btnStartPrint!!.setVisibility(View.VISIBLE)
                    btnLoanEMISave!!.setVisibility(View.GONE)

                    if (Printooth.hasPairedPrinter()) {
                        btnLoanEMISave!!.setVisibility(View.VISIBLE)
                    } else {
                        btnLoanEMISave!!.setVisibility(View.GONE)
                    }

                }
                false -> {
                    printStatus = false
                    mTvUnPair!!.setVisibility(View.GONE)
                    btnStartPrint!!.setVisibility(View.GONE)
                    btnLoanEMISave!!.setVisibility(View.VISIBLE)
                }
            }
        }

        // Does not print anything; it warns when no printer is paired and otherwise reveals the
        // save button that the print-receipt toggle may have hidden.
        btnStartPrint!!.setOnClickListener {

            if (!Printooth.hasPairedPrinter()) {
                Toast.makeText(this, "Please pair with Printer", Toast.LENGTH_SHORT).show()
            } else if (Printooth.hasPairedPrinter()) {
                btnLoanEMISave!!.setVisibility(View.VISIBLE)
            } else {
                btnLoanEMISave!!.setVisibility(View.GONE)
            }

        }

        // Unpairs an existing printer, or opens ScanningActivity with request code 115, which
        // onActivityResult matches to refresh the views. initViews also runs at once, so after an
        // unpair the label and save button update immediately.
        mTvUnPair!!.setOnClickListener {
            if (Printooth.hasPairedPrinter()) Printooth.removeCurrentPrinter() else {
                startActivityForResult(Intent(this, ScanningActivity::class.java), 115)
            }
            initViews()
        }

    }

    /**
     * Sets the pair label to the paired printer's name and shows the save button only while a
     * printer is paired, regardless of the print checkbox.
     */
    fun initViews() {

        val textToShow = if (Printooth.hasPairedPrinter())
            "Un-pair " + Printooth.getPairedPrinter()?.name
        else
            "Pair with printer"
        mTvUnPair!!.text = textToShow // TV UNPAIR
        if (Printooth.hasPairedPrinter()) {
            btnLoanEMISave!!.setVisibility(View.VISIBLE)
        } else {
            btnLoanEMISave!!.setVisibility(View.GONE)
        }

    }

    /**
     * Shows a progress dialog, then after 3000 ms loads the loan through a Handler on the UI
     * thread, so the views can be written directly inside the lambda. errorCode 0 fills the detail
     * views and the companion fields; any other code toasts errorString. A thrown exception toasts
     * a generic error, and the dialog is dismissed on every path because dismiss follows the
     * try/catch.
     */
    private fun fetchValue( loanCode: String) {
        val dpdialog = DialogUtils.showProgressDialog(this, "Loading...")
        lData = LoanData()
        Handler().postDelayed({
            val loanManagement = LoanManagement()
            try {
                lData = loanManagement.getLoanData(loanCode)
                if (lData!!.errorCode == 0) {
                    txtLoanHolderName!!.text = lData!!.holderName
                    txtLoanCode!!.text = lData!!.loanCode
                    txtLoanDate!!.text = lData!!.loanDate
                    // serverDate text must parse as an Int; a null or non-numeric value throws
                    // into the catch, leaving the views below unfilled.
                    serverDate = lData!!.serverDate!!.toInt()
                    txtLoanAmount!!.text = lData!!.loanApproveAmount.toString()
                    txtLoanTerm!!.text = lData!!.loanTerm.toString()
                    txtLoanEMIAmount!!.text = lData!!.emiAmount.toString()
                    emiAmount = lData!!.emiAmount!!
                    txtLoanMode!!.text = lData!!.emiMode
                    loanMode = lData!!.emiMode
                    tvPhone!!.text = lData!!.phone

                } else {
                    Toast.makeText(applicationContext, lData!!.errorString, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(applicationContext, "Error Occurred", Toast.LENGTH_SHORT).show()
            }

            dpdialog.dismiss()
        }, 3000)

    }

    /**
     * Returns the breakup rows whose PERIOD lies in f..t inclusive, each tagged with that
     * instalment's late fine. isReducing picks USP_GetLoanEMIBrakup, otherwise
     * ADROID_GetLoanEMIBrakupFlat. A null cn yields one entry with error code 2; any exception
     * appends an entry with code 1 and its message after rows already added. Example: f=6, t=7
     * over periods 1..12 keeps only 6 and 7.
     */
    fun getLoanEMIBrakupData( loanCode: String?, isReducing: Boolean, f: Int, t: Int,arrayListLateFine: ArrayList<RenewalLatefineSetGet>?): ArrayList<LoanEMIBrakupData> {

        val arrayList = ArrayList<LoanEMIBrakupData>()
        // Keyed by instalment number; if the late-fine list holds the same instNo twice, the later
        // entry wins.
        val lateFineByInstNo = HashMap<Int, String>()
        val size = arrayListLateFine!!.size

        for (i in 0..(size -1)) {
            lateFineByInstNo[arrayListLateFine[i].instNo] = arrayListLateFine[i].latefine
        }

        var emiData: LoanEMIBrakupData? = null
        var preparedStatement: CallableStatement
        var rs: ResultSet
        try {

            if (cn != null) {
                if (isReducing)
                    preparedStatement = cn!!.prepareCall("{call USP_GetLoanEMIBrakup(?)}")
                else
                    preparedStatement = cn!!.prepareCall("{call ADROID_GetLoanEMIBrakupFlat(?)}")
                // Binds the loan code by the named parameter @LOANCODE rather than by position.
                preparedStatement.setString("@LOANCODE", loanCode)
                preparedStatement.execute()
                rs = preparedStatement.executeQuery()

                while (rs.next()) {
                    if (rs.getInt("PERIOD") >= f && rs.getInt("PERIOD") <= t ) {
                        emiData = LoanEMIBrakupData()
                        emiData.period =rs.getInt("PERIOD")
                        emiData.payDate =rs.getString("PAYDATE")
                        emiData.payment =rs.getFloat("PAYMENT")
                        emiData.interest =rs.getFloat("INTEREST")
                        emiData.principle =rs.getFloat("PRINCIPAL")
                        emiData.currentBalance =rs.getFloat("CURRENT_BALANCE")


                        // Periods with no late-fine entry get 0. The stored fine is a string
                        // converted with toInt, so a fractional value such as "12.5" throws, the
                        // catch appends an error entry, and later rows are not read.
                        if (lateFineByInstNo[rs.getInt("PERIOD")] == null)
                            emiData.lateFineAmt = 0
                        else
                            emiData.lateFineAmt = lateFineByInstNo[rs.getInt("PERIOD")]!!.toInt()

                        emiData.errorCode = 0
                        arrayList.add(emiData)
                    }
                }

            } else {
                emiData = LoanEMIBrakupData()
                emiData.setErrorCode(2)
                emiData.setErrorString("Network related problem.")
                arrayList.add(emiData)
            }
        } catch (e: Exception) {
            emiData = LoanEMIBrakupData()
            emiData.setErrorCode(1)
            emiData.setErrorString(e.message.toString())
            arrayList.add(emiData)
        }

        return arrayList
    }

    /**
     * Sets only the pair label; unlike initViews it does not touch the save button.
     */
    fun FinitViews() {
        val textToShow = if (Printooth.hasPairedPrinter())
            "Un-pair " + Printooth.getPairedPrinter()?.name
        else
            "Pair with printer"
        mTvUnPair!!.setText(textToShow)
    }

    /**
     * After a 3000 ms delay submits lpd through insertLoanEMI and branches on errorCode: 50005
     * asks the user to clear a pending approval, any other positive code is a generic error, and
     * zero or a negative code counts as success. On success the SMS request goes out first; then
     * printing requests the receipt, otherwise the form and loan state are reset. The Success
     * toast appears either way.
     */
    private fun saveLoanEMI(lpd: LoanEMIPaymentData, loanid: String, deposAmt: String) {
        val dpdialog = DialogUtils.showProgressDialog(this, "Wait...")
        Handler().postDelayed({
            val loanManagement = LoanManagement()
            try {
                val returnType = loanManagement.insertLoanEMI(lpd)
                if (returnType.errorCode > 0 && returnType.errorCode != 50005) {
                    Toast.makeText(applicationContext, "Error Occurred", Toast.LENGTH_SHORT).show()
                } else if (returnType.errorCode == 50005) {
                    Toast.makeText(this, "Please approve any previous pending approval", Toast.LENGTH_SHORT).show()
                } else {
                    sendSmsConfirmation(loanid, tvPhone!!.text.toString(), deposAmt)

                    if (printStatus) {
                        // The receipt endpoint takes the loan code from the search box and
                        // netAmount from the raw deposit text, without the late fines.
                        val loanReceiptURL = APILinks.GET_LOAN_RECEIPT + "loanCode=" + txtSearchLoan!!.text.toString() + "&netAmount=" + txtDepositAmount!!.text
                        callValueForPrint(loanReceiptURL)
                    } else {
                        clearText()
                        // Nulling arrayListBreakUp and lData makes the next save press show Fill
                        // Data until search and view are repeated.
                        arrayListBreakUp = null
                        lData = null
                        mLl_lateFineRoot!!.setVisibility(View.GONE)
                    }
                    Toast.makeText(applicationContext, "Success", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(applicationContext, "Error Occurred", Toast.LENGTH_SHORT).show()

            }

            dpdialog.dismiss()
        }, 3000)

    }

    /**
     * Reads only the first object of the response into the static TempPrintReceptData fields, then
     * opens PrintLoanInformationActivity and finishes this screen. A missing key throws
     * JSONException, which is only printed, so the screen stays open; a null or empty response
     * does nothing.
     */
    private fun callValueForPrint(loanReceiptURL: String) {
        GetDataParserArray(this, loanReceiptURL, true) { output ->
            if (output != null) {
                if (output.length() > 0) {
                    try {
                        TempPrintReceptData.REPORT_NAME = "LOAN RECEIPT"
                        val json = output.getJSONObject(0)
                        TempPrintReceptData.DATE_OF_COLLECTION = json.getString("CurrentDate")
                        TempPrintReceptData.AC_HOLDER_NAME = json.getString("Name")
                        TempPrintReceptData.PREV_TOTAL_BALANCE = json.getDouble("PrevTotBal")
                        TempPrintReceptData.TOTAL_BALANCE = json.getDouble("TotalBal")
                        TempPrintReceptData.MONTHLY_COLLECTION = json.getDouble("MonthlyCollection")

                        TempPrintReceptData.NO_OF_EMI = json.getInt("NoOfEMI")
                        TempPrintReceptData.NET_AMOUNT = json.getDouble("NetAmount")
                        // AC_CODE comes from the search box, not from the response.
                        TempPrintReceptData.AC_CODE = txtSearchLoan!!.text.toString() ///// loan code
                        TempPrintReceptData.NO_OF_EMI_OR_RENEWAL = "No Of EMI : "
                        startActivity(Intent(this@LoanCollectionActivity, PrintLoanInformationActivity::class.java))
                        finish()
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Builds a plain-text receipt from the current views. The net line is the deposit plus
     * LateFineSummary as a Float, e.g. deposit 2000 with late fines 150 gives "Net Amount :
     * 2150.0". An empty or non-numeric deposit throws NumberFormatException to the caller.
     */
    private fun getStringForPrint(): String {
        val LoanCode = txtLoanCode!!.text.toString()
        val Name = txtLoanHolderName!!.text.toString()
        val fromI = txtLoanEMIFromInstNo!!.text.toString()
        val toI = txtLoanEMIToInstNo!!.text.toString()
        val net = txtDepositAmount!!.text.toString().toFloat() + LateFineSummary.toFloat()
        val cal = Calendar.getInstance()
        val sdf1 = SimpleDateFormat("dd-MMM-yyyy")
        val currentDate = sdf1.format(cal.time)

        var str = " ~ Sample Finance Ltd ~ \n\n"
        str += " - - Loan EMI payment - - \n\n"
        str += "Loan Code : $LoanCode\n"
        str += "Applicant Name : $Name\n"
        str += "Deposit Date : $currentDate\n"
        str += "Inst. No : " + fromI + " to " + toI + "\n"
        str += "Net Amount : " + net.toString() + "\n\n\n"
        str += "Thank you for paying your EMI.\n\n\n" + "Your payment is pending approval" + "\n\n\n\n\n"
        return str
    }

    /**
     * Sends the confirmation as a GET with the message and the SMS_Info credentials in the query
     * string. Both callbacks move to ArrLoanCollectionManualActivity, so the screen changes
     * whether or not the SMS request succeeds, unless the activity is already finishing.
     */
    private fun sendSmsConfirmation(loanid: String, phoneNumber: String,  deposAmt: String) {

        val msg = "Thank you Customer for depositing your EMI of loan ID $loanid amounting Rs. $deposAmt, Date- $CurrDate. Sample Finance Ltd."

        val smsUrl = "https://sms.example/api/api_http.php?username=" + SMS_Info.SMS_USER_NAME +
                "&password=" + SMS_Info.SMS_API_PASSWORD +
                "&to=" + phoneNumber +
                "&senderid=" + SMS_Info.SMS_SENDER_ID +
                "&text=" + msg +
                "&route=Informative&type=text&datetime=2017-03-24%2014%3A03%3A14"



        // Callbacks arrive later on the main thread, so the save lambda continues into the print
        // or clear step before either one runs.
        val client = AsyncHttpClient()
        client.get(smsUrl, object : AsyncHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>, responseBody: ByteArray) {
                // the receipt has already been opened
                if (isFinishing) return
                startActivity(Intent(this@LoanCollectionActivity, ArrLoanCollectionManualActivity::class.java))
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                finish()

            }

            // Headers and body are nullable here because a failure may come without any response.
            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                if (isFinishing) return
                startActivity(Intent(this@LoanCollectionActivity, ArrLoanCollectionManualActivity::class.java))
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                finish()
            }
        })
    }

    /**
     * Connects through InitPrinter, writes the text as UTF-8 bytes, then closes the stream and
     * socket, so every print needs a fresh InitPrinter. If InitPrinter did not connect, the write
     * fails and the exception text is appended to value and shown.
     */
    fun IntentPrint(txtvalue: String) {
        val bytes = txtvalue.toByteArray()
        val textLen = bytes.size
        val textLenh = textLen.toByte()

        val senText = byteArrayOf(0xAA.toByte(), 0x55, 2, 0)
        senText[3] = textLenh

        InitPrinter()
        try {
            outputStream!!.write(bytes)
            outputStream!!.close()
            socket!!.close()
        } catch (e: Exception) {


            value = value + e + "\nExcep IntentPrint \n"
            Toast.makeText(applicationContext, value, Toast.LENGTH_LONG).show()
        }

    }



    /**
     * Asks the user to enable Bluetooth when it is off but carries on without waiting for the
     * answer. Among bonded devices it keeps the last one the iteration yields, so with several
     * paired devices the choice follows set order. With no bonded devices it toasts and returns
     * without opening a socket.
     */
    fun InitPrinter() {
        try {
            if (!bluetoothAdapter!!.isEnabled) {
                val enableBluetooth = Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBluetooth, 0)
            }
            val pairedDevices = bluetoothAdapter!!.bondedDevices
            if (pairedDevices.size > 0) {
                for (device in pairedDevices) {
                    device.name
                    bluetoothDevice = device
                }
            } else {
                value = value + "No Devices found"
                Toast.makeText(applicationContext, value, Toast.LENGTH_LONG).show()
                Toast.makeText(this, "Please pair your printer device", Toast.LENGTH_LONG).show()
                return
            }


            val uuidSting = "00001101-0000-1000-8000-00805F9B34FB"

            val uuid = UUID.fromString(uuidSting)

            // Opens RFCOMM channel 1 directly through the hidden createRfcommSocket method
            val method = bluetoothDevice!!.javaClass.getMethod(
                    "createRfcommSocket", *arrayOf<Class<*>>(Int::class.javaPrimitiveType!!))

            socket = method.invoke(bluetoothDevice, 1) as BluetoothSocket
            socket!!.connect()


            // Streams are kept in fields so IntentPrint can write after this method returns.
            outputStream = socket!!.outputStream
            inputStream = socket!!.inputStream
        } catch (e: Exception) {

            value = value + e + "\n InitPrinter \n"
            Toast.makeText(applicationContext, value, Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Clears the shared list, its adapter and the total before the request, so repeated view
     * presses never stack old fines. A non-empty response fills list and total, e.g. fines "50"
     * and "75.5" give 125.5; an empty one hides the late-fine panel. Both paths then load the
     * breakup rows for the range in the text views; a null response stops the chain there.
     */
    private fun getLoanEmiLatefine(url: String) {
        arrayList!!.clear()
        latefineAdapter!!.notifyDataSetChanged()
        totalLatefine = 0.0
        GetDataParserArray(this, url, true) { output ->
            if (output != null) {
                if (output.length() > 0) {
                    isLateFine = true
                    mLl_lateFineRoot!!.setVisibility(View.VISIBLE)
                    for (i in 0 until output.length()) {
                        renewalLatefineSetGet = RenewalLatefineSetGet()
                        try {
                            val json = output.getJSONObject(i)
                            renewalLatefineSetGet!!.setInstNo(json.getInt("EmiNo"))
                            renewalLatefineSetGet!!.setLatefine(json.getString("LateFine"))
                            val latefine = json.getString("LateFine")
                            totalLatefine += java.lang.Double.parseDouble(latefine)
                            json.getString("LoanCode")
                            arrayList!!.add(renewalLatefineSetGet!!)
                        } catch (ex: JSONException) {
                            ex.printStackTrace()
                        }

                    }
                    latefineAdapter!!.notifyDataSetChanged()
                    mTv_totalLatefine!!.setText(totalLatefine.toString())

                    fillEMIData(txtLoanCode!!.text.toString(), txtLoanEMIFromInstNo!!.text.toString().toInt(), txtLoanEMIToInstNo!!.text.toString().toInt(), arrayList)


                } else {
                    // there is no latefine
                    isLateFine = false
                    mLl_lateFineRoot!!.visibility = View.GONE
                    Toast.makeText(this, "Late fine not applicable", Toast.LENGTH_SHORT).show()

                    fillEMIData(txtLoanCode!!.text.toString(), txtLoanEMIFromInstNo!!.text.toString().toInt(), txtLoanEMIToInstNo!!.text.toString().toInt(), arrayList)
                }

            }

        }
    }


    /**
     * Replaces arrayListBreakUp with an empty list at once, then after 3000 ms runs the SQL
     * breakup query on the UI thread and stores the first row's payDate as an Int in the
     * companion. lData must already be loaded. When the range is empty, e.g. a deposit below one
     * EMI making the end smaller than the start, indexing row 0 throws and only the generic error
     * toast appears.
     */
    private fun fillEMIData( loanCode: String, f: Int, t: Int, arrayListLate: ArrayList<RenewalLatefineSetGet>?) {
        val dpdialog = DialogUtils.showProgressDialog(this, "Loading...")
        bData = LoanEMIBrakupData()
        arrayListBreakUp = ArrayList<LoanEMIBrakupData>()
        Handler().postDelayed({
            try {
                val isReducing = lData!!.reducingEMI

                arrayListBreakUp = getLoanEMIBrakupData(loanCode, isReducing, f, t, arrayListLate)
                payDate = arrayListBreakUp!![0].payDate.toInt()

            } catch (e: Exception) {
                Toast.makeText(applicationContext, "Error Occurred", Toast.LENGTH_SHORT).show()
            }

            dpdialog.dismiss()
        }, 3000)

    }

    override fun onClick(v: View) {
        if (v == btnSearchLoan) {
            if (txtSearchLoan!!.text.toString().length == 0) {
                Toast.makeText(this, "Loan Code Required", Toast.LENGTH_LONG).show()
            } else {
                // The loan is loaded only after the pending-EMI check answers 0.
                checkIfAnyEmiPending(APILinks.CHECK_IF_ANY_EMI_PENDING + txtSearchLoan!!.text)
            }

        } else if (v == btnEMIView) {
            try {
                // Counts whole EMIs the deposit covers, rounding down: deposit 2500 with emiAmount
                // 1000 gives 2, and with lastEMINo 5 the range becomes 6 to 7. A blank deposit or
                // an unloaded loan throws, and the catch only prints the trace.
                val noOfEmi = Math.floor((txtDepositAmount!!.text.toString().toFloat() / lData!!.emiAmount!!).toDouble()).toInt()

                txtLoanEMIFromInstNo!!.text = (lData!!.lastEMINo!! + 1).toString()
                txtLoanEMIToInstNo!!.text = (lData!!.lastEMINo!! + noOfEmi).toString()

                getLoanEmiLatefine(APILinks.GET_LOAN_EMI_LATE_FINE + "loanCode=" + txtLoanCode!!.text.toString() + "&fromInstNo=" + txtLoanEMIFromInstNo!!.text.toString() + "&toInstNo=" + txtLoanEMIToInstNo!!.text)


            }catch (e:Exception){
                e.printStackTrace()
            }

        } else if (v == btnLoanEMISave) {
            // Blocks saving until search and view have filled both fields.
            if (arrayListBreakUp == null || lData == null) {
                Toast.makeText(this, "Fill Data", Toast.LENGTH_SHORT).show()
                return
            }
            var emiDetails = ""
            for (i in arrayListBreakUp!!) {
                // Each row becomes period,payDate,principle,interest,currentBalance,lateFineAmt
                // plus a semicolon, e.g. 6,<payDate>,800.0,200.0,4200.0,50; where the Float fields
                // print with a trailing .0.
                emiDetails += i.period.toString() + "," + i.payDate + "," + i.principle + "," + i.interest + "," + i.currentBalance + "," + i.lateFineAmt + ";"
                LateFineSummary = LateFineSummary + i.lateFineAmt!!
            }
            val lpd = LoanEMIPaymentData()
            lpd.loanCode = txtLoanCode!!.text.toString()
            lpd.emiPercentage = lData!!.emiPercentage
            lpd.reducingEMI = lData!!.reducingEMI
            lpd.officeID = GlobalStore.GlobalValue.getOfficeID()
            lpd.paymentDate = lData!!.serverDate
            // A non-numeric deposit throws NumberFormatException out of onClick, since this branch
            // has no catch.
            lpd.totalPaymentAmount = txtDepositAmount!!.text.toString().toBigDecimal()
            // Rounds the Float EMI to the nearest Int, e.g. 999.6 becomes 1000.
            lpd.actualEMIAmount = Math.round(lData!!.emiAmount!!)
            lpd.payMode = "Cash"
            lpd.depACCLCode = "1001"
            lpd.savingsAC = ""
            lpd.fromCode = lData!!.lCode
            lpd.toCode = "1001"
            lpd.chequeNo = ""
            // The cheque date reuses the server date for this cash payment.
            lpd.chequeDate = lData!!.serverDate
            lpd.emiDetails = emiDetails

            lpd.remarks = ""
            lpd.bounceCharge = 0f



            lpd.recoveryCharge = 0f

            lpd.isDueLateFine = isLateFinePaid

            saveLoanEMI(lpd, lpd.loanCode, lpd.totalPaymentAmount.toString())

        }
    }


    // LAYOUT MANAGER FOR RECYCLER VIEW
    private fun layoutManagers() {
        val layoutManager = LinearLayoutManager(this)
        mRv_latefine!!.setLayoutManager(layoutManager)
    }

    /**
     * Must run after setViewReferences because it attaches the adapter to mRv_latefine; the
     * adapter keeps the same list instance that later code clears and refills.
     */
    private fun adapters() {
        arrayList = ArrayList<RenewalLatefineSetGet>()
        latefineAdapter = LatefineAdapter(this, arrayList!!)
        mRv_latefine!!.setAdapter(latefineAdapter)
    }

    private fun setViewReferences() {
        txtSearchLoan = findViewById(R.id.txtSearchLoan)
        txtDepositAmount = findViewById(R.id.txtDepositAmount)
        txtLoanHolderName = findViewById(R.id.txtLoanHolderName)
        txtLoanCode = findViewById(R.id.txtLoanCode)
        txtLoanDate = findViewById(R.id.txtLoanDate)
        txtLoanAmount = findViewById(R.id.txtLoanAmount)
        txtLoanTerm = findViewById(R.id.txtLoanTerm)
        txtLoanEMIAmount = findViewById(R.id.txtLoanEMIAmount)
        txtLoanMode = findViewById(R.id.txtLoanMode)
        txtLoanEMIFromInstNo = findViewById(R.id.txtLoanEMIFromInstNo)
        txtLoanEMIToInstNo = findViewById(R.id.txtLoanEMIToInstNo)
        btnSearchLoan = findViewById(R.id.btnSearchLoan)
        btnEMIView = findViewById(R.id.btnEMIView)
        btnLoanEMISave = findViewById(R.id.btnLoanEMISave)

        mTv_totalLatefine = findViewById<TextView>(R.id.tv_activity_renewal_collection_total_late_fine)
        mRv_latefine = findViewById<RecyclerView>(R.id.rv_activity_loan_collection_loan_emi_late_fine)
        mLl_lateFineRoot = findViewById<LinearLayout>(R.id.ll_activity_renewal_collection_late_fine_root)
        mCb_lateFinePay = findViewById<CheckBox>(R.id.cb_activity_arranger_loan_collection)
        mCb_printReceipt = findViewById<CheckBox>(R.id.cb_activity_loan_collection_print_receipt)
        tvPhone = findViewById<TextView>(R.id.tvPhoneNumber)

        mTvUnPair = findViewById<TextView>(R.id.tv_activity_print_loan_information_activity_total_balance_unpair)
        btnStartPrint = findViewById(R.id.btnStartPrint)

    }

    /**
     * The response's first element acts as a flag: 1 shows a pending-approval warning, 0 goes on
     * to fetchValue, and any other value does nothing. An empty array toasts an error, and a null
     * response is ignored.
     */
    @SuppressLint("SimpleDateFormat")
    private fun checkIfAnyEmiPending(url: String) {
        GetDataParserArray(this, url, true) { output ->
            if (output != null) {
                if (output.length() > 0) {
                    try {
                        if (output.getInt(0) == 1) {
                            Toast.makeText(this, "Please check for any pending approval", Toast.LENGTH_LONG).show()
                        } else if (output.getInt(0) == 0) {
                            fetchValue( txtSearchLoan!!.text.toString())

                        }
                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                    }

                } else {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
                }
            }

        }
    }


    private fun bindEventHandlers() {
        btnSearchLoan!!.setOnClickListener(this)
        btnEMIView!!.setOnClickListener(this)
        btnLoanEMISave!!.setOnClickListener(this)
    }

    /**
     * Closes the connection opened at construction; the safe call skips it when none was obtained.
     */
    override fun onDestroy() {
        super.onDestroy()
        cn?.close()
    }

    /**
     * Back always starts MainActivity and finishes this screen instead of returning to whatever
     * screen came before.
     */
    override fun onBackPressed() {
        val backHome = Intent(this@LoanCollectionActivity, MainActivity::class.java)
        startActivity(backHome)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()//to end the current activity
    }

    /**
     * Only a scan result for request 115 with RESULT_OK refreshes the pair label and save button;
     * a cancelled scan leaves them unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 115 && resultCode == Activity.RESULT_OK) {
            initViews()
        }
    }

    /**
     * Companion fields are shared by every instance of this activity, so values written by
     * fetchValue and fillEMIData carry into the next instance until they are overwritten.
     */
    companion object {
        private var serverDate: Int = 0
        private var payDate: Int = 0
        private val dateDifference: Int = 0
        private var emiAmount = 0.0f
        private var loanMode: String? = null
        private val finalLateFine = 0f
        private val lateFineParc = 0f
    }
}
