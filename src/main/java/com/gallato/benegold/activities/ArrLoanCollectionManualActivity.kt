/*
 * Runs a screen for collecting loan EMI payments. The user loads a loan's details by code, enters
 * a deposit, and is shown which installments that deposit covers, along with any late fines from a
 * web API and a per-installment breakup read through a stored procedure. There are two save paths.
 * btnLoanEMISave sends a serialized list of installment rows through LoanManagement.insertLoanEMI,
 * while mBtn_saveLoanEMI posts only the code and amount to a manual-collection endpoint and then
 * sends an SMS. After a successful save, the screen either fills TempPrintReceptData and opens the
 * receipt print screen, or restarts itself. The steps share state through fields: lData must be
 * loaded before the EMI view, and arrayListBreakUp must be filled before the breakup save.
 */
package com.gallato.benegold.activities

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gallato.benegold.MainActivity
import com.gallato.benegold.R
import com.gallato.benegold.adapters.LatefineAdapter
import com.gallato.benegold.bean.LoanData
import com.gallato.benegold.bean.LoanEMIBrakupData
import com.gallato.benegold.bean.LoanEMIPaymentData
import com.gallato.benegold.bl.DialogUtils
import com.gallato.benegold.dl.LoanManagement
import com.gallato.benegold.model.RenewalLatefineSetGet
import com.gallato.benegold.mssql.SqlManager
import com.gallato.benegold.others.APILinks
import com.gallato.benegold.others.SMS_Info
import com.gallato.benegold.others.TempPrintReceptData
import com.gallato.benegold.parsers.GetDataParserArray
import com.gallato.benegold.parsers.PostDataParserObjectResponse
import com.gallato.benegold.print.Printooth
import com.gallato.benegold.print.ui.ScanningActivity
import com.gallato.benegold.print.utilities.Printing
import com.gallato.benegold.store.GlobalStore
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler

import cz.msebera.android.httpclient.Header

import java.sql.CallableStatement
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import org.json.JSONException

/**
 * Implements View.OnClickListener so that a single onClick serves every button registered in
 * bindEventHandlers, telling them apart by reference identity.
 */
class ArrLoanCollectionManualActivity : AppCompatActivity(), View.OnClickListener {

    // UI components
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
    var btnSearchLoan: Button? = null
    var btnEMIView: Button? = null
    private var mTv_totalLatefine: TextView? = null
    private var mRv_latefine: RecyclerView? = null
    /**
     * Container for the late-fine list and total. It is shown only when the fine lookup returns
     * rows, and hidden when there are none or after a non-printing breakup save.
     */
    private var mLl_lateFineRoot: LinearLayout? = null

    // variables
    var LateFineSummary = 0
    var value = ""
    /**
     * Set in onCreate as a two-digit day/month/year string and used in the SMS text, so it must
     * not be read before onCreate runs.
     */
    lateinit var CurrDate: String
    /**
     * Stays null until fillEMIData runs. fillEMIData replaces it with an empty list first and
     * fills it after a delay, so the null check in onClick only proves that an EMI view was
     * requested.
     */
    var arrayListBreakUp: ArrayList<LoanEMIBrakupData?>? = null
    /**
     * Holds the result of fetchValue. A failed lookup still leaves the returned object here with a
     * nonzero errorCode, and the EMI view and breakup save both dereference it with !!.
     */
    var lData: LoanData? = null
    var bData: LoanEMIBrakupData? = null
    var cDate = ""
    /**
     * Mirrors the print-receipt checkbox. After a successful save it chooses between opening the
     * receipt and restarting the screen.
     */
    private var printStatus: Boolean = false
    /**
     * Becomes true only when the approval checkbox is ticked while the wallet balance is strictly
     * greater than the deposit.
     */
    private var mBool_approval = false
    /**
     * Captured only if a printer is already paired when the screen is created. Later pairing does
     * not update it.
     */
    var printing: Printing? = null

    // bluetoothAdapter
    var bluetoothAdapter: BluetoothAdapter? = null

    // Late Fine
    private var arrayList: ArrayList<RenewalLatefineSetGet>? = null
    private var isLateFine: Boolean = false
    /**
     * Mirrors the late-fine checkbox and is passed to the payment object through setDueLateFine on
     * the breakup save.
     */
    private var isLateFinePaid: Boolean = false
    private var latefineAdapter: LatefineAdapter? = null
    private var renewalLatefineSetGet: RenewalLatefineSetGet? = null
    /**
     * Reset to zero at the start of each fine lookup, then summed from the LateFine values of the
     * returned rows.
     */
    private var totalLatefine: Double = 0.0

    // view referencing
    private var mCb_lateFinePay: CheckBox? = null
    private var mRadioGr: RadioGroup? = null
    private var mRadio_name: RadioButton? = null
    private var mRadio_acc: RadioButton? = null
    private var mSp_loanCode: Spinner? = null
    private var mBtn_submit: Button? = null
    private var mEt_noOfEmi: EditText? = null
    private var mTv_walletBal: TextView? = null
    /**
     * Filled by getWalletbalance, and set to 0 when the lookup returns no rows. The approval
     * checkbox compares it against the deposit.
     */
    private var mInt_walletBal: Int = 0
    private var mCb_approval: CheckBox? = null
    var devBygen: TextView? = null
    var mTvUnPair: TextView? = null
    /**
     * lateinit, so it must be assigned in setViewReferences before onCreate attaches its click
     * listener.
     */
    lateinit var btnStartPrint: Button
    private var mCb_printReceipt: CheckBox? = null
    private var mBtn_saveLoanEMI: Button? = null
    var mTv_phone: TextView? = null


    var btnLoanEMISave: Button? = null
    /**
     * Indexed by spinner position. Position 0 is never read, so the first entry acts as a
     * placeholder.
     */
    private val arrayList_loanCode = ArrayList<String>()
    private val arrayList_loanName = ArrayList<String>()
    private val arrayList_loanCodeName = ArrayList<String>()
    /**
     * Opened once when the activity is constructed. If it is null, getLoanEMIBrakupData returns a
     * single error entry with errorCode 2 instead of querying.
     */
    var cn = SqlManager().getSQLConnection()

    /**
     * Set from the spinner. The submit button does nothing while it is empty.
     */
    private var mStr_selectedLoanCode = ""
    private var mStr_type = ""

    /**
     * Blanks the search, deposit and loan-detail fields only. The phone text, late-fine list and
     * wallet text are left unchanged.
     */
    private fun clearText() {
        txtSearchLoan!!.setText("")
        txtDepositAmount!!.setText("")
        txtLoanHolderName!!.text = ""
        txtLoanCode!!.text = ""
        txtLoanDate!!.text = ""
        txtLoanAmount!!.text = ""
        txtLoanTerm!!.text = ""
        txtLoanEMIAmount!!.text = ""
        txtLoanMode!!.text = ""
        txtLoanEMIFromInstNo!!.text = ""
        txtLoanEMIToInstNo!!.text = ""
    }

    /**
     * Order matters: view references must be found before bindEventHandlers, adapters and
     * layoutManagers, because each of them dereferences views with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_arr_loan_collection_manual)
        setViewReferences()
        bindEventHandlers()
        adapters()
        layoutManagers()

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        CurrDate = SimpleDateFormat("dd/MM/yy").format(Calendar.getInstance().time)
        if (Printooth.hasPairedPrinter()) printing = Printooth.printer()
        // Sets only the pair/unpair label at startup. The save button's visibility is left to the
        // XML layout and the checkbox listener.
        FinitViews()


        txtDepositAmount!!.isEnabled = true

        mCb_lateFinePay!!.setOnCheckedChangeListener { compoundButton, b ->
            isLateFinePaid = b
        }

        // Records which search mode radio is checked as "name" or "acc". If neither is checked,
        // the previous value is kept.
        mRadioGr!!.setOnCheckedChangeListener { radioGroup, i ->
            if (mRadio_name!!.isChecked) {
                mStr_type = "name"
            }
            if (mRadio_acc!!.isChecked) {
                mStr_type = "acc"
            }
        }

        mSp_loanCode!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // Ignores position 0, so re-selecting the placeholder keeps the previously chosen
                // code.
                if (position > 0) {
                    mStr_selectedLoanCode = arrayList_loanCode[position]
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        // When printing is requested, shows the pair and print controls and allows the manual save
        // button only while a printer is paired. Turning printing off always shows the save button
        // again.
        mCb_printReceipt!!.setOnCheckedChangeListener { compoundButton, b ->
            if (b) {
                printStatus = true
                mTvUnPair!!.visibility = View.VISIBLE
                btnStartPrint!!.visibility = View.VISIBLE
                mBtn_saveLoanEMI!!.visibility = View.GONE
                // Overrides the GONE set just above once a paired printer is found, so the button
                // is hidden only while unpaired.
                if (Printooth.hasPairedPrinter()) {
                    mBtn_saveLoanEMI!!.visibility = View.VISIBLE
                } else {
                    mBtn_saveLoanEMI!!.visibility = View.GONE
                }
            } else {
                printStatus = false
                mTvUnPair!!.visibility = View.GONE
                btnStartPrint!!.visibility = View.GONE
                mBtn_saveLoanEMI!!.visibility = View.VISIBLE
            }
        }

        // Does not print. It only warns when no printer is paired, or reveals the manual save
        // button when one is.
        btnStartPrint.setOnClickListener { v ->
            if (!Printooth.hasPairedPrinter()) {
                Toast.makeText(this@ArrLoanCollectionManualActivity, "Please pair with Printer", Toast.LENGTH_SHORT).show()
            } else if (Printooth.hasPairedPrinter()) {
                mBtn_saveLoanEMI!!.visibility = View.VISIBLE
            } else {
                mBtn_saveLoanEMI!!.visibility = View.GONE
            }
        }

        // Toggles pairing. If paired, it unpairs; otherwise it opens ScanningActivity with request
        // code 115, which onActivityResult handles by refreshing the label again once the result
        // is OK.
        mTvUnPair!!.setOnClickListener { v ->
            if (Printooth.hasPairedPrinter()) Printooth.removeCurrentPrinter() else startActivityForResult(Intent(this@ArrLoanCollectionManualActivity, ScanningActivity::class.java), 115)
            initViews()
        }

        // Parses the deposit and requires the wallet balance to be strictly greater. For example,
        // wallet 500 with deposit 500 is rejected: the toast shows and the box is unticked, which
        // re-enters this listener with false.
        mCb_approval!!.setOnCheckedChangeListener { compoundButton, b ->
            if (b) {
                val deposit = txtDepositAmount!!.text.toString().toDoubleOrNull()
                if (deposit != null && mInt_walletBal > deposit) {
                    mBool_approval = true
                } else {
                    mBool_approval = false
                    Toast.makeText(this@ArrLoanCollectionManualActivity, "Not enough wallet balance", Toast.LENGTH_LONG).show()
                    mCb_approval!!.isChecked = false
                }
            } else {
                mBool_approval = false
            }
        }
    }

    /*
   Function called when user clicks on pair/unpair printer button
    */
    fun initViews() {
        // If your device is paired with any printer then show its name and provide a button to unpair it
// If your device is not paired with any printer then show a button to start scanning for printers
        mTvUnPair!!.text = if (Printooth.hasPairedPrinter()) "Un-pair " + Printooth.getPairedPrinter()?.name else "Pair with printer"
        // Keeps the manual save button tied to the pairing state after a pair or unpair action.
        if (Printooth.hasPairedPrinter()) {
            mBtn_saveLoanEMI!!.visibility = View.VISIBLE
        } else {
            mBtn_saveLoanEMI!!.visibility = View.GONE
        }
    }

    fun FinitViews() {
        mTvUnPair!!.text = if (Printooth.hasPairedPrinter()) "Un-pair " + Printooth.getPairedPrinter()?.name else "Pair with printer"
    }

    /**
     * Reads only the first receipt row and copies it into the static TempPrintReceptData fields,
     * then opens the print screen and finishes this one. The total is previous balance plus net
     * amount, so 1200 and 300 give 1500. A null or empty array leaves the screen as it is.
     */
    private fun callValueForPrint(url: String) {
        GetDataParserArray(this@ArrLoanCollectionManualActivity, url, true) { array ->
            if (array != null) {
                if (array.length() > 0) {
                    try {
                        TempPrintReceptData.REPORT_NAME = "LOAN RECEIPT"
                        val json_data = array.getJSONObject(0)
                        TempPrintReceptData.DATE_OF_COLLECTION = json_data.getString("CurrentDate")
                        TempPrintReceptData.AC_HOLDER_NAME = json_data.getString("Name")
                        TempPrintReceptData.PREV_TOTAL_BALANCE = json_data.getDouble("PrevTotBal")
                        TempPrintReceptData.TOTAL_BALANCE = json_data.getDouble("PrevTotBal") + json_data.getDouble("NetAmount")
                        TempPrintReceptData.NET_AMOUNT = json_data.getDouble("NetAmount")
                        // The account code printed on the receipt comes from the search box, not
                        // from the server row.
                        TempPrintReceptData.AC_CODE = txtSearchLoan!!.text.toString()
                        TempPrintReceptData.NO_OF_EMI_OR_RENEWAL = "No Of EMI : "
                        val intent = Intent(this@ArrLoanCollectionManualActivity,
                                PrintLoanFlexibleInformationActivity::class.java)
                        startActivity(intent)
                        finish()
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    // function for getting Loan data
    private fun fetchValue(loanCode: String) {
        // Shows a progress dialog, then runs LoanManagement.getLoanData inside a Handler callback
        // after 3000 ms. The detail fields are filled only when errorCode is 0; otherwise
        // errorString is toasted. The dialog is dismissed on every path because any exception is
        // caught first.
        val pDialog = DialogUtils.showProgressDialog(this@ArrLoanCollectionManualActivity, "Loading...")
        lData = LoanData()
        Handler().postDelayed({
            val loans = LoanManagement()
            try {
                lData = loans.getLoanData(loanCode)
                if (lData!!.errorCode == 0) {
                    txtLoanHolderName!!.text = lData!!.holderName
                    txtLoanCode!!.text = lData!!.loanCode
                    txtLoanDate!!.text = lData!!.loanDate
                    // serverDate, emiAmount and loanMode live in the companion object, so their
                    // values are shared by every instance of this screen in the process.
                    serverDate = lData!!.serverDate
                    txtLoanAmount!!.text = lData!!.loanApproveAmount.toString()
                    txtLoanTerm!!.text = lData!!.loanTerm.toString()
                    txtLoanEMIAmount!!.text = lData!!.emiAmount.toString()
                    emiAmount = lData!!.emiAmount
                    txtLoanMode!!.text = lData!!.emiMode
                    loanMode = lData!!.emiMode
                    mTv_phone!!.text = lData!!.phone
                } else {
                    Toast.makeText(applicationContext,
                            lData!!.errorString, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(applicationContext,
                        "Error Occurred", Toast.LENGTH_SHORT).show()
            }
            pDialog.dismiss()
        }, 3000)
    }

    // Function for getting wallet balance
    private fun getWalletbalance(url: String) {
        // Reads WalletBalance as an int from the first row, showing and storing it. An empty
        // result shows a message and resets the stored balance to 0, and parse errors are only
        // printed.
        GetDataParserArray(this@ArrLoanCollectionManualActivity, url, true) { array ->
            try {
                if (array.length() > 0) {
                    val json_data = array.getJSONObject(0)
                    mTv_walletBal!!.text = "Wallet balance : - " + json_data.getInt("WalletBalance")
                    mInt_walletBal = json_data.getInt("WalletBalance")
                } else {
                    mTv_walletBal!!.text = "No Wallet balance found"
                    mInt_walletBal = 0
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // function for getting Loan EMI break up data
    fun getLoanEMIBrakupData(loanCode: String?, isReducing: Boolean, f: Int, t: Int, arrayListLateFine: ArrayList<RenewalLatefineSetGet>?): ArrayList<LoanEMIBrakupData?> {
        // Returns the breakup rows whose PERIOD lies in the inclusive range f..t, each with its
        // late fine looked up by installment number. For example, f=8 and t=9 keep periods 8 and
        // 9, and a fine "50" for installment 9 gives lateFineAmt 50. Failures are returned as a
        // trailing entry with errorCode 1 or 2 rather than thrown.
        val arrayList = ArrayList<LoanEMIBrakupData?>()
        // late fine by installment number
        val lateFineByInstNo: MutableMap<Int?, String?> = HashMap()
        // A null fine list throws here, before the try block, so the exception reaches the caller,
        // where fillEMIData catches it.
        val latefineArrayLength = arrayListLateFine!!.size
        for (i in 0 until latefineArrayLength) {
            // If two fines share an installment number, the later one overwrites the earlier in
            // the map.
            lateFineByInstNo[arrayListLateFine[i].instNo] = arrayListLateFine[i].latefine
        }
        var data: LoanEMIBrakupData? = null
        try {
            if (cn != null) {
                val cStmt: CallableStatement
                // Reducing-balance loans use USP_GetLoanEMIBrakup; all others use the flat
                // procedure. Both take the loan code.
                if (isReducing) cStmt = cn!!.prepareCall("{call USP_GetLoanEMIBrakup(?)}") else cStmt = cn!!.prepareCall("{call ADROID_GetLoanEMIBrakupFlat(?)}")
                cStmt.setString("@LOANCODE", loanCode)
                cStmt.execute()
                val rs = cStmt.executeQuery()
                while (rs.next()) {
                    if (rs.getInt("PERIOD") >= f && rs.getInt("PERIOD") <= t) {
                        data = LoanEMIBrakupData()
                        data.period = rs.getInt("PERIOD")
                        data.payDate = rs.getString("PAYDATE")
                        data.payment = rs.getFloat("PAYMENT")
                        data.interest = rs.getFloat("INTEREST")
                        data.principle = rs.getFloat("PRINCIPAL")
                        data.currentBalance = rs.getFloat("CURRENT_BALANCE")
                        // Installments with no fine get 0. A fine string that is not an integer,
                        // such as "12.5", throws on toInt and ends the loop in the errorCode 1
                        // branch.
                        if (lateFineByInstNo[rs.getInt("PERIOD")] == null) data.lateFineAmt = 0 else data.lateFineAmt = lateFineByInstNo[rs.getInt("PERIOD")]!!.toInt()
                        data.errorCode = 0
                        arrayList.add(data)
                    }
                }
            } else {
                data = LoanEMIBrakupData()
                data.errorCode = 2
                data.errorString = "Network related problem."
                arrayList.add(data)
            }
        } catch (e: Exception) {
            // Rows already added stay in the list ahead of this error entry, so callers see both.
            data = LoanEMIBrakupData()
            data.errorCode = 1
            data.errorString = "" + e.message
            arrayList.add(data)
        }
        return arrayList
    }

    // function for saving Loan EMI details
    private fun saveLoanEMI(lpd: LoanEMIPaymentData) {
        // Inserts after a 3000 ms delay on a Handler. errorCode 50005 maps to the pending-approval
        // message, any other positive code to a generic error, and 0 or below to success. On
        // success, it either opens the receipt or clears state and restarts this screen.
        val pDialog = DialogUtils.showProgressDialog(this@ArrLoanCollectionManualActivity, "Wait...")
        Handler().postDelayed({
            val loanEMI = LoanManagement()
            try {
                val errorData = loanEMI.insertLoanEMI(lpd)
                if (errorData.errorCode > 0 && errorData.errorCode != 50005) {
                    Toast.makeText(applicationContext,
                            "Error Occurred", Toast.LENGTH_SHORT).show()
                } else if (errorData.errorCode == 50005) {
                    Toast.makeText(this@ArrLoanCollectionManualActivity, "Please approve any previous pending approval", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(applicationContext,
                            "Success", Toast.LENGTH_LONG).show()
                    if (printStatus) {
                        callValueForPrint(APILinks.GET_LOAN_RECEIPT + "loanCode=" + txtSearchLoan!!.text + "&netAmount=" + txtDepositAmount!!.text)
                    } else {
                        clearText()
                        // Drops the loaded loan and breakup so that nothing from this payment
                        // survives into the restarted screen.
                        arrayListBreakUp = null
                        lData = null
                        mLl_lateFineRoot!!.visibility = View.GONE
                        val intent = Intent(this@ArrLoanCollectionManualActivity,
                                ArrLoanCollectionManualActivity::class.java)
                        startActivity(intent)
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                        finish()
                    }
                }
            } catch (e: Exception) {
                Toast.makeText(applicationContext,
                        "Error Occurred", Toast.LENGTH_SHORT).show()
            }
            pDialog.dismiss()
        }, 3000)
    }

    /**
     * Builds the SMS text from the loan ID, amount and CurrDate, then sends it with an HTTP GET
     * using the account fields from SMS_Info. Success and failure are handled identically, so a
     * failed SMS never blocks the collection flow.
     */
    private fun sendSmsConfirmation(loanid: String, phoneNumber: String, deposAmt: String) {
        // Construct data
        val message = "Thank you Customer for depositing your EMI of loan ID " + loanid + " amounting Rs. " + deposAmt + ", Date- " + CurrDate + ". Acme Savings Co."
        //Send SMS API
        val smsapiUrl = "https://sms-gateway.example/api/api_http.php?username=" + SMS_Info.SMS_USER_NAME + "&password=" + SMS_Info.SMS_API_PASSWORD + "&to=" + phoneNumber + "&senderid=" + SMS_Info.SMS_SENDER_ID + "&text=" + message + "&route=Informative&type=text&datetime=2017-03-24%2014%3A03%3A14"
        val client = AsyncHttpClient()
        client[smsapiUrl, object : AsyncHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>, responseBody: ByteArray) {
                // the save has already reloaded this screen or opened the receipt
                if (isFinishing) return
                val intent = Intent(this@ArrLoanCollectionManualActivity,
                        ArrLoanCollectionManualActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                finish()
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                if (isFinishing) return
                val intent = Intent(this@ArrLoanCollectionManualActivity,
                        ArrLoanCollectionManualActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                finish()
            }
        }]
    }

    // function for getting late fine info from server
    private fun getLoanEmiLatefine(url: String) {
        // Clears the shared fine list and total before fetching, so a failed or null response
        // leaves the list empty. Whenever the array is non-null, fillEMIData is called afterwards,
        // with or without fines, using the from/to numbers shown on screen.
        arrayList!!.clear()
        latefineAdapter!!.notifyDataSetChanged()
        totalLatefine = 0.0
        GetDataParserArray(this@ArrLoanCollectionManualActivity, url, true) { array ->
            if (array != null) {
                if (array.length() > 0) {
                    isLateFine = true
                    mLl_lateFineRoot!!.visibility = View.VISIBLE
                    for (i in 0 until array.length()) {
                        renewalLatefineSetGet = RenewalLatefineSetGet()
                        try {
                            val jsonObject = array.getJSONObject(i)
                            renewalLatefineSetGet!!.instNo = jsonObject.getInt("EmiNo")
                            renewalLatefineSetGet!!.latefine = jsonObject.getString("LateFine")
                            // LateFine arrives as a string and is summed as a double, so "20" and
                            // "35.5" give a total of 55.5.
                            totalLatefine = totalLatefine + jsonObject.getString("LateFine").toDouble()
                            // The value is discarded, but the read throws JSONException when
                            // LoanCode is missing, so such a row is skipped and not added.
                            jsonObject.getString("LoanCode")
                            arrayList!!.add(renewalLatefineSetGet!!)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    latefineAdapter!!.notifyDataSetChanged()
                    mTv_totalLatefine!!.text = "$totalLatefine"

                    // Function to get the value of the Loan EMI breakup data
                    fillEMIData(txtLoanCode!!.text.toString(),
                            txtLoanEMIFromInstNo!!.text.toString().toInt(), txtLoanEMIToInstNo!!.text.toString().toInt(), arrayList)
                } else {
                    isLateFine = false
                    mLl_lateFineRoot!!.visibility = View.GONE
                    Toast.makeText(this@ArrLoanCollectionManualActivity, "Late fine not applicable", Toast.LENGTH_SHORT).show()
                    fillEMIData(txtLoanCode!!.text.toString(),
                            txtLoanEMIFromInstNo!!.text.toString().toInt(), txtLoanEMIToInstNo!!.text.toString().toInt(), arrayList)
                }
            }
        }
    }

    // function for loading the Loan EMI breakup data on the basis of from and to
    private fun fillEMIData(loanCode: String, From: Int, To: Int, arrayList: ArrayList<RenewalLatefineSetGet>?) {
        // Assigns an empty breakup list immediately, then loads the real rows after 3000 ms using
        // lData's reducing flag, which requires a successful fetchValue. If reading payDate from
        // the first row fails, the toast shows but the rows already assigned stay in
        // arrayListBreakUp.
        val pDialog = DialogUtils.showProgressDialog(this@ArrLoanCollectionManualActivity, "Loading...")
        bData = LoanEMIBrakupData()
        arrayListBreakUp = ArrayList()
        Handler().postDelayed({
            try {
                arrayListBreakUp = getLoanEMIBrakupData(loanCode, lData!!.reducingEMI, From, To, arrayList)
                payDate = arrayListBreakUp!![0]!!.payDate.toInt()
            } catch (e: Exception) {
                Toast.makeText(applicationContext,
                        "Error Occurred", Toast.LENGTH_SHORT).show()
            }
            pDialog.dismiss()
        }, 3000)
    }

    /**
     * The first three buttons are matched in one else-if chain. The submit and manual-save checks
     * after it are separate ifs, evaluated on every click.
     */
    override fun onClick(view: View) {
        if (view === btnSearchLoan) {
            if (txtSearchLoan!!.text.toString().isNotEmpty()) {
                fetchValue(txtSearchLoan!!.text.toString())
            } else {
                Toast.makeText(this@ArrLoanCollectionManualActivity,
                        "Enter Name or Loan Code", Toast.LENGTH_SHORT).show()
            }
        } else if (view === btnEMIView) {
            try {
                // The number of EMIs is the deposit divided by the EMI amount, rounded down. For
                // example, deposit 2500, EMI 1000 and lastEMINo 7 give 2 installments, numbered 8
                // to 9. A deposit of 600 gives 0, so the range is 8 to 7 and the breakup filter
                // keeps no rows. A non-numeric deposit or a missing lData is caught and only
                // printed.
                val depositAmount = txtDepositAmount!!.editableText.toString().toFloat()
                val noofEMI = Math.floor((depositAmount / lData!!.emiAmount).toDouble()).toInt()
                txtLoanEMIFromInstNo!!.text = (lData!!.lastEMINo + 1).toString()
                txtLoanEMIToInstNo!!.text = (lData!!.lastEMINo + noofEMI).toString()
                getLoanEmiLatefine(APILinks.GET_LOAN_EMI_LATE_FINE + "loanCode=" + txtLoanCode!!.text +
                        "&fromInstNo=" + txtLoanEMIFromInstNo!!.text + "&toInstNo=" + txtLoanEMIToInstNo!!.text)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (view === btnLoanEMISave) {
            if (arrayListBreakUp == null || lData == null) {
                Toast.makeText(this, "Fill Data", Toast.LENGTH_SHORT).show()
                return
            }
            var emDetails = ""
            // Serializes each row as period,payDate,principal,interest,balance,lateFine followed
            // by a ';' (including after the last row), for example
            // "8,<payDate>,900.0,100.0,5000.0,50;". LateFineSummary keeps a running total across
            // clicks.
            for (data in arrayListBreakUp!!) {
                emDetails = emDetails + "" + data!!.period + "," + data.payDate + "," + data.principle + "," + data.interest + "," + data.currentBalance + "," + data.lateFineAmt + ";"
                LateFineSummary = LateFineSummary + data.lateFineAmt!!
            }
            val data = LoanEMIPaymentData()
            data.loanCode = txtLoanCode!!.text.toString()
            data.emiPercentage = lData!!.emiPercentage
            data.reducingEMI = lData!!.reducingEMI
            data.officeID = GlobalStore.GlobalValue.getOfficeID()
            data.paymentDate = lData!!.serverDate
            data.totalPaymentAmount = txtDepositAmount!!.editableText.toString().toBigDecimal()
            // Math.round on the float EMI amount gives the nearest whole number, so 999.6 becomes
            // 1000.
            data.actualEMIAmount = Math.round(lData!!.emiAmount)
            data.payMode = "Cash"
            data.depACCLCode = "1001"
            data.savingsAC = ""
            data.fromCode = lData!!.lCode
            data.toCode = "1001"
            data.chequeNo = ""
            data.chequeDate = lData!!.serverDate
            data.emiDetails = emDetails
            data.remarks = ""
            data.bounceCharge = 0f
            data.recoveryCharge = 0f
            // Passes the late-fine checkbox state through so the insert knows whether fines are
            // being paid with this deposit.
            data.setDueLateFine(isLateFinePaid)
            saveLoanEMI(data)
        }
        // Requires a spinner selection but looks up the loan using the search box text, not
        // mStr_selectedLoanCode.
        if (view === mBtn_submit) {
            if (mStr_selectedLoanCode.isNotEmpty()) {
                if (txtSearchLoan!!.text.toString().isNotEmpty()) {
                    fetchValue(txtSearchLoan!!.text.toString())
                } else {
                    Toast.makeText(this, "Loan Code Required", Toast.LENGTH_LONG).show()
                }
            }
        }
        // The manual path needs only the search text and the deposit; no loan lookup or EMI view
        // has to happen first.
        if (view === mBtn_saveLoanEMI) {
            if (txtSearchLoan!!.text.toString().isNotEmpty() && txtDepositAmount!!.text.toString().isNotEmpty()) {
                insertManualLoanEMIColl(APILinks.INSERT_MANUAL_LOANEMI_COLL,
                        txtSearchLoan!!.text.toString(), txtDepositAmount!!.text.toString())
            } else {
                Toast.makeText(this, "Fill Data", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Posts the loan code, the deposit as BigDecimal text (so "1500.50" stays "1500.50") and the
     * user name. A non-numeric deposit throws before the request is sent. Only status "1" counts
     * as success, which triggers the SMS to the phone shown from the last lookup and then the
     * receipt or a restart.
     */
    private fun insertManualLoanEMIColl(url: String, loanid: String, deposAmt: String) {
        val amount = txtDepositAmount!!.text.toString().toBigDecimal()
        val map: MutableMap<String, String?> = HashMap()
        map["loanCode"] = loanid
        map["amount"] = "$amount"
        map["userName"] = GlobalStore.GlobalValue.getUserName()
        PostDataParserObjectResponse(this@ArrLoanCollectionManualActivity, url, map, true) { jsonObject ->
            try {
                if (jsonObject.getString("status") == "1") {
                    Toast.makeText(this@ArrLoanCollectionManualActivity, "Success", Toast.LENGTH_SHORT).show()
                    sendSmsConfirmation(loanid, mTv_phone!!.text.toString(), deposAmt)
                    if (printStatus) {
                        callValueForPrint(APILinks.GET_LOAN_RECEIPT + "loanCode=" + txtSearchLoan!!.text + "&netAmount=" + txtDepositAmount!!.text)
                    } else {
                        val intent = Intent(this@ArrLoanCollectionManualActivity,
                                ArrLoanCollectionManualActivity::class.java)
                        startActivity(intent)
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                        finish()
                    }
                } else {
                    Toast.makeText(this@ArrLoanCollectionManualActivity, "Failed", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds the pending-check URL from mStr_selectedLoanCode and hands it to
     * checkIfAnyEmiPending, which performs the loan lookup only if nothing is pending.
     */
    private fun getLoanCodeDetails(url: String) {
        checkIfAnyEmiPending(APILinks.CHECK_IF_ANY_EMI_PENDING + mStr_selectedLoanCode)
    }

    private fun layoutManagers() {
        val layoutManager = LinearLayoutManager(this)
        mRv_latefine!!.layoutManager = layoutManager
    }

    /**
     * Creates the list that getLoanEmiLatefine later clears and refills, and binds it to the fine
     * RecyclerView.
     */
    private fun adapters() {
        arrayList = ArrayList()
        latefineAdapter = LatefineAdapter(this, arrayList)
        mRv_latefine!!.adapter = latefineAdapter
    }

    /**
     * Must run before any other setup, because every later step dereferences these views with !!.
     */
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
        mTv_totalLatefine = findViewById(R.id.tv_activity_renewal_collection_total_late_fine)
        mRv_latefine = findViewById(R.id.rv_activity_loan_collection_loan_emi_late_fine)
        mLl_lateFineRoot = findViewById(R.id.ll_activity_renewal_collection_late_fine_root)

        mCb_lateFinePay = findViewById(R.id.cb_activity_arranger_loan_collection)
        mRadioGr = findViewById(R.id.radio_group_activity_loan_collection)
        mRadio_name = findViewById(R.id.radio_activity_loan_collection_name)
        mRadio_acc = findViewById(R.id.radio_activity_loan_collection_acc_no)
        mSp_loanCode = findViewById(R.id.sp_activity_loan_collection_acc_code)
        mBtn_submit = findViewById(R.id.btn_activity_loan_collection_submit)
        mEt_noOfEmi = findViewById(R.id.et_activity_arr_loan_coll_by_search_no_of_emi)
        mTv_walletBal = findViewById(R.id.tv_activity_loan_collection_wallet_bal)
        mCb_approval = findViewById(R.id.cb_activity_loan_collection_check_for_approval)
        mBtn_saveLoanEMI = findViewById(R.id.btn_Loan_EMI_Save)
        mTv_phone = findViewById(R.id.tvPhoneNumber)
        mCb_printReceipt = findViewById(R.id.cb_activity_loan_collection_print_receipt)
        mTvUnPair = findViewById(R.id.tv_activity_print_loan_information_activity_total_balance_unpair)
        btnStartPrint = findViewById(R.id.btnStartPrint)
    }

    /** function for checking if approval pending  */
    private fun checkIfAnyEmiPending(url:String){
        // Reads the first element as an int: 1 means a pending approval and shows a warning, 0
        // loads the loan from the search text, and any other value does nothing. An empty array
        // shows a generic error, and a null one is ignored.
        GetDataParserArray(this@ArrLoanCollectionManualActivity, url, true) { array ->
            if (array != null) {
                if (array.length() > 0) {
                    try {
                        if (array.getInt(0) == 1) {
                            Toast.makeText(this@ArrLoanCollectionManualActivity, "Please check for any pending approval", Toast.LENGTH_LONG).show()
                        } else if (array.getInt(0) == 0) {
                            fetchValue(txtSearchLoan!!.text.toString())
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    Toast.makeText(this@ArrLoanCollectionManualActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Only these five buttons go through onClick; the checkboxes, radio group, spinner and printer
     * controls get their own listeners in onCreate.
     */
    private fun bindEventHandlers() {
        btnSearchLoan!!.setOnClickListener(this)
        btnEMIView!!.setOnClickListener(this)
        btnLoanEMISave!!.setOnClickListener(this)
        mBtn_submit!!.setOnClickListener(this)
        mBtn_saveLoanEMI!!.setOnClickListener(this)
    }

    /**
     * Opens MainActivity and finishes this screen instead of returning to whatever was below it in
     * the back stack.
     */
    override fun onBackPressed() {
        val intent = Intent(this@ArrLoanCollectionManualActivity,
                MainActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }


    /**
     * Both buttons share one listener, which can tell them apart through the which argument:
     * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private fun showDialogOK(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show()
    }

    /**
     * Request code 115 matches the ScanningActivity launch. The label and save button are
     * refreshed only when pairing returns RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 115) {
            if (resultCode == Activity.RESULT_OK) {
                initViews()
            }
        }
    }

    /**
     * These fields are static, so values written by fetchValue and fillEMIData persist across
     * restarts of this screen within the same process.
     */
    companion object {
        private const val REQUEST_ID_ACCESS_LOCATION_PERMISSIONS = 103
        private const val REQUEST_CHECK_SETTINGS = 101

        private var emiAmount = 0.0f
        private var loanMode: String? = null
        private var serverDate = 0
        private var payDate = 0
        private const val dateDifference = 0
        private const val lateFineParc = 0f
        private const val finalLateFine = 0f
    }
}
