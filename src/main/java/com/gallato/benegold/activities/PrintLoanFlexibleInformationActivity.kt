/*
 * Shows a loan summary held in the static fields of TempPrintReceptData and prints it as a receipt
 * on a paired Bluetooth printer through the Printooth helpers. onCreate binds the views, copies
 * the values into them, takes a Printing instance if a printer is already paired, and then wires
 * the click listeners. When no printer is paired, a print or pair tap opens ScanningActivity with
 * request code 115. A successful result comes back through onActivityResult, which fetches the
 * printer, attaches the callback and prints. Every way out of the screen (back, the toolbar's up
 * arrow and both collect buttons) starts a new activity with a fade and finishes this one.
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
import com.gallato.benegold.print.data.printer.DefaultPrinter.Companion.ALIGNMENT_CENTER
import com.gallato.benegold.print.data.printer.DefaultPrinter.Companion.CHARCODE_PC1252
import com.gallato.benegold.print.ui.ScanningActivity
import com.gallato.benegold.print.utilities.Printing
import com.gallato.benegold.print.utilities.PrintingCallback

class PrintLoanFlexibleInformationActivity : AppCompatActivity() {

    private var mToolbar: Toolbar? = null
    /**
     * Null until a printer is paired, so every use goes through a safe call; while it is null,
     * print requests and callback assignment do nothing.
     */
    private var printing: Printing? = null

    /**
     * These lateinit views are assigned only in setViewReferences, so touching any of them before
     * that call throws UninitializedPropertyAccessException.
     */
    lateinit var mTvToolbarTitle: TextView
    lateinit var mBtnPrintReport: Button
    lateinit var mTv_date: TextView
    lateinit var mTv_name: TextView
    lateinit var mTv_accode: TextView
    lateinit var mTv_prevTotalBalance: TextView
    lateinit var mTv_totalBalance: TextView
    lateinit var mTv_monthlyCollection: TextView
    lateinit var mTv_noOfEmi: TextView
    lateinit var mTv_netAmount: TextView
    lateinit var mTvUnPair: TextView
    lateinit var btnLoanCollect: Button
    lateinit var btnRenewalCollect: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_loan_flexible_information)

        setViewReferences()
        setupToolbar()

        // The values are copied once here, so the screen does not change if TempPrintReceptData is
        // updated later; the receipt, in contrast, reads the fields again at print time.
        mTv_date.text = TempPrintReceptData.DATE_OF_COLLECTION
        mTv_name.text = TempPrintReceptData.AC_HOLDER_NAME
        mTv_accode.text = TempPrintReceptData.AC_CODE
        mTv_prevTotalBalance.text = TempPrintReceptData.PREV_TOTAL_BALANCE.toString()
        mTv_totalBalance.text = TempPrintReceptData.TOTAL_BALANCE.toString()
        mTv_monthlyCollection.text = TempPrintReceptData.MONTHLY_COLLECTION.toString()
        mTv_noOfEmi.text = TempPrintReceptData.NO_OF_EMI.toString()
        mTv_netAmount.text = TempPrintReceptData.NET_AMOUNT.toString()

        // Printing is fetched here and after a pairing scan, and initListeners attaches its callback, so
        // initListeners must run after this assignment.
        if (Printooth.hasPairedPrinter())
            printing = Printooth.printer()

        initViews()
        initListeners()

        // This acts as a toggle: with a printer paired it removes it, and otherwise it starts the
        // scan. The result handler picks the scan up because of the shared request code 115.
        mTvUnPair.setOnClickListener {
            if (Printooth.hasPairedPrinter())
                Printooth.removeCurrentPrinter()
            else
                startActivityForResult(Intent(this, ScanningActivity::class.java), 115)
            // This refreshes the label at once after an un-pair; after a scan the label stays
            // "Pair with printer" until onActivityResult refreshes it again.
            initViews()
        }

        // This activity is finished after the new one starts, so it leaves the back stack;
        // overridePendingTransition is called right after so the fade replaces the default
        // transition.
        btnRenewalCollect.setOnClickListener {
            val intent = Intent(
                this,
                ArrRenewalCollectionManualActivity::class.java
            )
            startActivity(intent)
            finish()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

        btnLoanCollect.setOnClickListener {
            val intent = Intent(
                this,
                ArrLoanCollectionManualActivity::class.java
            )
            startActivity(intent)
            finish()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

    /**
     * This must run before setupToolbar and before any view is used, because it fills mToolbar and
     * every lateinit view from the inflated layout.
     */
    fun setViewReferences() {
        mToolbar = findViewById(R.id.custom_toolbar)
        mTvToolbarTitle = findViewById(R.id.toolbar_title)
        mBtnPrintReport = findViewById(R.id.btn_activity_print_loan_information_activity_print)
        mTv_date = findViewById(R.id.tv_activity_print_loan_information_report_date)
        mTv_name = findViewById(R.id.tv_activity_print_loan_information_activity_name)
        mTv_accode = findViewById(R.id.tv_activity_print_loan_information_activity_accode)
        mTv_prevTotalBalance = findViewById(R.id.tv_activity_print_loan_information_activity_prev_total_balance)
        mTv_totalBalance = findViewById(R.id.tv_activity_print_loan_information_activity_total_balance)
        mTv_monthlyCollection = findViewById(R.id.tv_activity_print_loan_information_activity_monthly_collection)
        mTv_noOfEmi = findViewById(R.id.tv_activity_print_loan_information_activity_no_of_emi)
        mTv_netAmount = findViewById(R.id.tv_activity_print_loan_information_activity_net_amount)
        mTvUnPair = findViewById(R.id.tv_activity_print_loan_information_activity_total_balance_unpair)
        btnLoanCollect = findViewById(R.id.btnLoanCollect)
        btnRenewalCollect = findViewById(R.id.btnRenewalCollect)
    }

    /**
     * setDisplayShowTitleEnabled(false) hides the ActionBar's own title, so the title shown is the
     * custom TextView set below.
     */
    fun setupToolbar() {
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        mTvToolbarTitle.text = "Print Report"
    }

    /**
     * The up arrow does not return to a parent activity; it opens ArrLoanCollectionManualActivity
     * and finishes this one, the same as onBackPressed. Any other item goes to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                val intent = Intent(
                    this,
                    ArrLoanCollectionManualActivity::class.java
                )
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * A paired printer whose name is null shows as "Un-pair null", because Kotlin's string
     * template prints null as the text "null".
     */
    private fun initViews() {
        mTvUnPair.text =
            if (Printooth.hasPairedPrinter()) "Un-pair ${Printooth.getPairedPrinter()?.name}" else "Pair with printer"
    }

    /**
     * This can run more than once: after onCreate and again after each successful scan. Each run
     * replaces the button's listener and attaches the callback to whatever printing holds at that
     * moment.
     */
    private fun initListeners() {
        mBtnPrintReport.setOnClickListener {
            // The first tap with no printer paired starts pairing instead of printing; the print
            // then happens in onActivityResult once the scan returns RESULT_OK.
            if (!Printooth.hasPairedPrinter())
                startActivityForResult(Intent(this, ScanningActivity::class.java), 115)
            else
                printSomePrintable()
        }
        // The callbacks only show short toasts; connectionFailed ignores its error text, while
        // onError shows its text unchanged.
        printing?.printingCallback = object : PrintingCallback {
            override fun connectingWithPrinter() {
                Toast.makeText(this@PrintLoanFlexibleInformationActivity, "Connecting with printer", Toast.LENGTH_SHORT).show()
            }

            override fun printingOrderSentSuccessfully() {
                Toast.makeText(this@PrintLoanFlexibleInformationActivity, "Order sent to printer", Toast.LENGTH_SHORT).show()
            }

            override fun connectionFailed(error: String) {
                Toast.makeText(this@PrintLoanFlexibleInformationActivity, "Failed to connect printer", Toast.LENGTH_SHORT).show()
            }

            override fun onError(error: String) {
                Toast.makeText(this@PrintLoanFlexibleInformationActivity, error, Toast.LENGTH_SHORT).show()
            }

            override fun onMessage(message: String) {
                Toast.makeText(this@PrintLoanFlexibleInformationActivity, "Message: $message", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Builds the receipt again on each call, so it prints whatever TempPrintReceptData holds at
     * tap time. Nothing is sent when printing is null.
     */
    private fun printSomePrintable() {
        printing?.print(getSomePrintables())
    }

    /**
     * The printer receives the items in list order. setNewLinesAfter adds blank lines after an
     * item, so changing those counts changes the vertical spacing on the paper.
     */
    private fun getSomePrintables(): ArrayList<Printable> {
        val printables = arrayListOf<Printable>()
        // ESC d 4: feed four lines before the receipt
        printables.add(RawPrintable.Builder(byteArrayOf(27, 100, 4)).build())
        // The logo comes from a drawable resource and is centred, with one blank line after it.
        printables.add(
            ImagePrintable.Builder(R.drawable.logo_print, resources)
                .setAlignment(ALIGNMENT_CENTER)
                .setNewLinesAfter(1)
                .build()
        )
        printables.add(
            TextPrintable.Builder().setText("EXAMPLE FINANCE CORPORATION")
                .setCharacterCode(CHARCODE_PC1252).setAlignment(ALIGNMENT_CENTER)
                .setNewLinesAfter(1).build()
        )

        printables.add(
            TextPrintable.Builder().setText("EXAMPLE TOWN, EXAMPLE DISTRICT").setAlignment(ALIGNMENT_CENTER)
                .setCharacterCode(CHARCODE_PC1252).setNewLinesAfter(2).build()
        )
        printables.add(
            TextPrintable.Builder().setText("Ph.5550100000").setAlignment(ALIGNMENT_CENTER)
                .setCharacterCode(CHARCODE_PC1252).setNewLinesAfter(1).build()
        )


        // Each of the 30-dash rulers is a separator; all text is sent with the PC1252 character
        // code.
        printables.add(
            TextPrintable.Builder().setText("------------------------------")
                .setCharacterCode(CHARCODE_PC1252).setNewLinesAfter(1).build()
        )

        printables.add(
            TextPrintable.Builder().setText(TempPrintReceptData.REPORT_NAME)
                .setAlignment(ALIGNMENT_CENTER).setCharacterCode(CHARCODE_PC1252)
                .setNewLinesAfter(1).build()
        )

        printables.add(
            TextPrintable.Builder().setText("------------------------------")
                .setCharacterCode(CHARCODE_PC1252).setNewLinesAfter(1).build()
        )

        printables.add(
            TextPrintable.Builder().setText("Date : "+TempPrintReceptData.DATE_OF_COLLECTION)
                .setAlignment(ALIGNMENT_CENTER).setCharacterCode(CHARCODE_PC1252)
                .setNewLinesAfter(1).build()
        )


        printables.add(
            TextPrintable.Builder().setText("------------------------------")
                .setCharacterCode(CHARCODE_PC1252).setNewLinesAfter(1).build()
        )

        printables.add(
            TextPrintable.Builder().setAlignment(ALIGNMENT_CENTER).setCharacterCode(
                CHARCODE_PC1252
            ).setNewLinesAfter(1).build()
        )

        // Only the holder name, account code, previous and current total balance and net amount
        // are printed. The monthly collection and NO_OF_EMI shown on screen are not printed. Each
        // data line is followed by two blank lines.
        printables.add(
            TextPrintable.Builder().setText("Holder Name : "+ TempPrintReceptData.AC_HOLDER_NAME)
                .setCharacterCode(CHARCODE_PC1252).setNewLinesAfter(2).build())

        printables.add(
            TextPrintable.Builder().setText("Ac Code : "+ TempPrintReceptData.AC_CODE)
                .setCharacterCode(CHARCODE_PC1252).setNewLinesAfter(2).build())

        printables.add(
            TextPrintable.Builder().setText("Prev. Total Balance : "+ TempPrintReceptData.PREV_TOTAL_BALANCE)
                .setCharacterCode(CHARCODE_PC1252).setNewLinesAfter(2).build())

        printables.add(
            TextPrintable.Builder().setText("Total Balance : "+ TempPrintReceptData.TOTAL_BALANCE)
                .setCharacterCode(CHARCODE_PC1252).setNewLinesAfter(2).build())

        printables.add(
            TextPrintable.Builder().setText("Net Amount : "+ TempPrintReceptData.NET_AMOUNT)
                .setCharacterCode(CHARCODE_PC1252).setNewLinesAfter(2).build())

        // Two rulers come one after the other to mark the end of the data block.
        printables.add(
            TextPrintable.Builder().setText("------------------------------")
                .setCharacterCode(CHARCODE_PC1252).setNewLinesAfter(1).build()
        )

        printables.add(
            TextPrintable.Builder().setText("------------------------------")
                .setCharacterCode(CHARCODE_PC1252).setNewLinesAfter(2).build()
        )

        // The eight blank lines after the closing text move the paper on past the last printed
        // line.
        printables.add(
            TextPrintable.Builder().setText("THANK !! YOU").setAlignment(ALIGNMENT_CENTER)
                .setCharacterCode(CHARCODE_PC1252).setNewLinesAfter(8).build()
        )

        return printables
    }

    /**
     * This is the return point for ScanningActivity started from the print button and from the
     * pair label.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and RESULT_OK must match. A cancelled or failed scan leaves
        // printing as it was and prints nothing, though the label is still refreshed below.
        if (requestCode == 115 && resultCode == Activity.RESULT_OK) {
            // a printer paired here is taken up with its callback
            printing = Printooth.printer()
            initListeners()
            // The print starts without a second tap, because the pairing began from a wish to
            // print or pair.
            printSomePrintable()
        }

        // This runs for every result, so the label always matches the current pairing state once
        // the scan screen closes.
        initViews()
    }

    /**
     * super.onBackPressed is called before ArrLoanCollectionManualActivity is started, so back
     * always lands on that activity rather than whatever screen came before, and this one is
     * finished.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(
            this,
            ArrLoanCollectionManualActivity::class.java
        )
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
