/*
 * Shows a renewal receipt whose values come from the static fields of TempPrintReceptData, and
 * prints the same values over a paired Bluetooth printer through Printooth. onCreate fills the
 * text views and picks up the printer handle if one is already paired. It then wires the
 * pair/unpair label, the print button and a callback that reports printing progress as toasts.
 * When no printer is paired, the print button and the pair label open ScanningActivity, and
 * onActivityResult takes up the new printer, attaches the callback and prints at once. The collect
 * buttons, the up arrow and back each open a collection screen and finish this one with a fade.
 */
package com.gallato.benegold.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.gallato.benegold.R
import com.gallato.benegold.others.TempPrintReceptData
import com.gallato.benegold.print.Printooth
import com.gallato.benegold.print.data.printable.ImagePrintable
import com.gallato.benegold.print.data.printable.Printable
import com.gallato.benegold.print.data.printable.RawPrintable
import com.gallato.benegold.print.data.printable.TextPrintable
import com.gallato.benegold.print.data.printer.DefaultPrinter
import com.gallato.benegold.print.ui.ScanningActivity
import com.gallato.benegold.print.utilities.Printing
import com.gallato.benegold.print.utilities.PrintingCallback

/**
 * Keeps no receipt values of its own: every value shown or printed is read from
 * TempPrintReceptData when it is used.
 */
class PrintRenewalFlexiInfoActivity : AppCompatActivity() {

    lateinit var btnRenewalCollect: Button
    lateinit var btnLoanCollect: Button
    private var mToolbar: Toolbar? = null
    lateinit var mTvToolbarTitle: TextView
    lateinit var mBtnPrintReport: Button
    /**
     * Null while no printer is paired; every print and callback call goes through printing?, so
     * with null those calls do nothing.
     */
    private var printing: Printing? = null
    /**
     * Acts as both the pair and the unpair control; initViews rewrites its label to match the
     * current pairing.
     */
    lateinit var mTvUnPair: TextView
    lateinit var mTv_date: TextView
    lateinit var mTv_name: TextView
    lateinit var mTv_accode: TextView
    lateinit var mTv_prevTotalBalance: TextView
    lateinit var mTv_totalBalance: TextView
    lateinit var mTv_monthlyCollection: TextView
    lateinit var mTv_noOfEmi: TextView
    lateinit var mTv_netAmount: TextView

    /**
     * Links each ScanningActivity launch to its result in onActivityResult; both the print button
     * and the pair label start the scan with this code.
     */
    private val REQUEST_CODE_BLUETOOTH: Int = 115

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_renewal_flexi_info)
        setViewReferences()
        setupToolbar()

        // The views are filled once here, while the receipt is rebuilt on every print, so later
        // changes to TempPrintReceptData reach the paper but not the screen.
        mTv_date.text = TempPrintReceptData.DATE_OF_COLLECTION
        mTv_name.text = TempPrintReceptData.AC_HOLDER_NAME
        mTv_accode.text = TempPrintReceptData.AC_CODE
        mTv_prevTotalBalance.text = TempPrintReceptData.PREV_TOTAL_BALANCE.toString()
        mTv_totalBalance.text = TempPrintReceptData.TOTAL_BALANCE.toString()
        mTv_monthlyCollection.text = TempPrintReceptData.MONTHLY_COLLECTION.toString()
        mTv_noOfEmi.text = TempPrintReceptData.NO_OF_EMI.toString()
        mTv_netAmount.text = TempPrintReceptData.NET_AMOUNT.toString()

        // printing is assigned here and after a pairing scan, so it stays null until a printer is
        // paired. It must be set before initListeners, which attaches the callback
        // through printing?.
        if (Printooth.hasPairedPrinter()) {
            printing = Printooth.printer()
        }
        initViews()
        initListeners()

        // With a printer paired, a tap forgets it; otherwise it starts the scan. initViews runs
        // right after either way, so on the scan path the label still reads Pair with printer
        // until onActivityResult refreshes it.
        mTvUnPair.setOnClickListener {
            if (Printooth.hasPairedPrinter()) Printooth.removeCurrentPrinter()
            else startActivityForResult(
                Intent(this, ScanningActivity::class.java),
                REQUEST_CODE_BLUETOOTH
            )
            initViews()
        }
        // Both collect buttons replace this screen rather than stack on it: finish follows
        // startActivity, and the fade is set afterwards so it applies to this switch.
        btnRenewalCollect.setOnClickListener {
            startActivity(Intent(
                this,
                ArrRenewalCollectionManualActivity::class.java
            ))
            finish()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
        btnLoanCollect.setOnClickListener {
            startActivity(Intent(
                this,
                ArrLoanCollectionManualActivity::class.java
            ))
            finish()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

    /**
     * Must run before anything touches the lateinit views; reading one before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    fun setViewReferences() {
        mToolbar = findViewById(R.id.custom_toolbar)
        mTvToolbarTitle = findViewById(R.id.toolbar_title)
        mBtnPrintReport = findViewById(R.id.btn_activity_print_loan_information_activity_print)
        mTv_date = findViewById(R.id.tv_activity_print_loan_information_report_date)
        mTv_name = findViewById(R.id.tv_activity_print_loan_information_activity_name)
        mTv_accode = findViewById(R.id.tv_activity_print_loan_information_activity_accode)
        mTv_prevTotalBalance =
            findViewById(R.id.tv_activity_print_loan_information_activity_prev_total_balance)
        mTv_totalBalance =
            findViewById(R.id.tv_activity_print_loan_information_activity_total_balance)

        mTv_monthlyCollection =
            findViewById(R.id.tv_activity_print_loan_information_activity_monthly_collection)
        mTv_noOfEmi = findViewById(R.id.tv_activity_print_loan_information_activity_no_of_emi)
        mTv_netAmount = findViewById(R.id.tv_activity_print_loan_information_activity_net_amount)
        mTvUnPair = findViewById(R.id.tv_activity_print_loan_information_activity_total_balance_unpair)
        btnLoanCollect = findViewById(R.id.btnLoanCollect)
        btnRenewalCollect = findViewById(R.id.btnRenewalCollect)
    }

    /**
     * Hides the action bar's own title and writes the heading into the toolbar's TextView instead;
     * the up arrow enabled here is handled in onOptionsItemSelected.
     */
    fun setupToolbar() {
        setSupportActionBar(mToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        mTvToolbarTitle.setText("Print Report")
    }

    /**
     * Only the up arrow is handled, and it returns true to consume the event; every other item
     * falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                startActivity(Intent(
                    this,
                    ArrRenewalCollectionManualActivity::class.java
                ))
                finish()
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the pairing state fresh on each call, so a paired printer named P shows as Un-pair P.
     */
    private fun initViews() {
        mTvUnPair.text =
            if (Printooth.hasPairedPrinter()) "Un-pair ${Printooth.getPairedPrinter()?.name}" else "Pair with printer"
    }

    /**
     * Runs from onCreate and again after a successful scan. The click listener is replaced each
     * time, and the callback is attached only if printing is non-null at that call.
     */
    private fun initListeners() {
        mBtnPrintReport.setOnClickListener {
            // Without a pairing, the tap only starts the scan; printing then happens from
            // onActivityResult, not here.
            if (!Printooth.hasPairedPrinter()) startActivityForResult(
                Intent(this, ScanningActivity::class.java),
                REQUEST_CODE_BLUETOOTH
            )
            else printSomePrintable()
        }
        // Each event shows a short toast. connectionFailed ignores its error text and shows a
        // fixed message, while onError shows the text as given.
        printing?.setPrintingCallback(object : PrintingCallback {
            override fun connectingWithPrinter() {
                Toast.makeText(
                    this@PrintRenewalFlexiInfoActivity,
                    "Connecting with printer",
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun printingOrderSentSuccessfully() {
                Toast.makeText(this@PrintRenewalFlexiInfoActivity, "Order sent to printer", Toast.LENGTH_SHORT)
                    .show()
            }

            override fun connectionFailed(error: String) {
                Toast.makeText(
                    this@PrintRenewalFlexiInfoActivity,
                    "Failed to connect printer",
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onError(error: String) {
                Toast.makeText(this@PrintRenewalFlexiInfoActivity, error, Toast.LENGTH_SHORT).show()
            }

            override fun onMessage(message: String) {
                Toast.makeText(this@PrintRenewalFlexiInfoActivity, "Message: $message", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Builds a fresh list on every call, so the printout reflects TempPrintReceptData at the
     * moment of printing.
     */
    private fun printSomePrintable() {
        printing?.print(getSomePrintables())
    }

    /**
     * Printables are sent in list order, so the position of each add is its place on the paper.
     * setNewLinesAfter sets the line feeds that follow each piece, for example 2 after each
     * account line and 8 after the closing line.
     */
    private fun getSomePrintables() = ArrayList<Printable>().apply {

        // ESC d 4: feed four lines before the receipt
        add(
            RawPrintable.Builder(byteArrayOf(27, 100, 4)).build()
        )

        // The logo is drawn from a drawable resource, centred, with one line after it.
        add(
            ImagePrintable.Builder(R.drawable.logo_print, resources)
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setNewLinesAfter(1)
                .build()
        )

        add(
            TextPrintable.Builder()
                .setText("EXAMPLE FINANCE COMPANY")
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setNewLinesAfter(1)
                .build()
        )

        add(
            TextPrintable.Builder()
                .setText("EXAMPLE TOWN, EXAMPLE DISTRICT")
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(2)
                .build()
        )

        add(
            TextPrintable.Builder()
                .setText("Ph.5550100000")
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        // The dashed rules set no alignment, so they are left to the default.
        add(
            TextPrintable.Builder()
                .setText("------------------------------")
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        add(
            TextPrintable.Builder()
                .setText(TempPrintReceptData.REPORT_NAME)
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        add(
            TextPrintable.Builder()
                .setText("------------------------------")
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        add(
            TextPrintable.Builder()
                .setText("Date : ${TempPrintReceptData.DATE_OF_COLLECTION}")
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )
        add(
            TextPrintable.Builder()
                .setText("------------------------------")
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )
        add(
            TextPrintable.Builder()
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )
        // Account lines set no alignment and take two line feeds each, unlike the centred header
        // lines above.
        add(
            TextPrintable.Builder()
                .setText("Holder Name : ${TempPrintReceptData.AC_HOLDER_NAME}")
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(2)
                .build()
        )
        add(
            TextPrintable.Builder()
                .setText("Ac Code : ${TempPrintReceptData.AC_CODE}")
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(2)
                .build()
        )
        add(
            TextPrintable.Builder()
                .setText("Prev. Total Balance : ${TempPrintReceptData.PREV_TOTAL_BALANCE}")
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(2)
                .build()
        )
        add(
            TextPrintable.Builder()
                .setText("Total Balance : ${TempPrintReceptData.TOTAL_BALANCE}")
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(2)
                .build()
        )
        add(
            TextPrintable.Builder()
                .setText("Net Amount : ${TempPrintReceptData.NET_AMOUNT}")
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(2)
                .build()
        )
        add(
            TextPrintable.Builder()
                .setText("------------------------------")
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )
        add(
            TextPrintable.Builder()
                .setText("------------------------------")
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(2)
                .build()
        )
        // The eight line feeds after this line end the receipt with blank paper.
        add(
            TextPrintable.Builder()
                .setText("THANK !! YOU")
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(8)
                .build()
        )
    }

    /**
     * Only an OK result for the scan request leads to printing; a cancelled scan or any other
     * request just refreshes the pair label through initViews.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_BLUETOOTH && resultCode == Activity.RESULT_OK) {
            // a printer paired here is taken up with its callback
            printing = Printooth.printer()
            initListeners()
            // Printing right after pairing completes the tap that started the scan, whether that
            // tap was on the print button or the pair label.
            printSomePrintable()
        }
        initViews()
    }

    /**
     * super.onBackPressed runs first, then the collection screen is started and this activity is
     * finished, the same exit as the up arrow.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, ArrRenewalCollectionManualActivity::class.java))
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
