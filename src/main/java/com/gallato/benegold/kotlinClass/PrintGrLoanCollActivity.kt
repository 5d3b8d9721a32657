/*
 * Prints the receipt held in TempPrintGrLoan's static fields through Printooth. onCreate takes the
 * printer only if one is already paired, and initListeners wires the print button plus, when a
 * printer is held, its status toasts. Pairing goes through ScanningActivity. onActivityResult then
 * takes the new printer, wires the listeners again and prints at once. initViews keeps the pair
 * label in step with Printooth's state.
 */
package com.gallato.benegold.kotlinClass

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.gallato.benegold.MainActivity
import com.gallato.benegold.R
import com.gallato.benegold.bean.TempPrintGrLoan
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
 * Prints the group loan collection receipt that ArrGroupLoanEmiCollActivity left in TempPrintGrLoan.
 */
class PrintGrLoanCollActivity : AppCompatActivity() {

    private var mToolbar: Toolbar? = null
    lateinit var mBtnPrintReport: Button
    lateinit var mTvToolbarTitle: TextView
    lateinit var mTvUnPair: TextView
    /**
     * Null until a printer is paired. While it is null, printSomePrintable does nothing and no
     * printing callback is registered.
     */
    private var printing: Printing? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_report)
        setViewReferences()
        setupToolbar()
        // Taken before initListeners runs, because that method registers the callback only on a
        // printer already held here.
        if (Printooth.hasPairedPrinter()) {
            printing = Printooth.printer()
        }
        initViews()
        initListeners()
        mTvUnPair.setOnClickListener {
            if (Printooth.hasPairedPrinter()) {
                Printooth.removeCurrentPrinter()
            } else {
                // Request code 115 is the one onActivityResult checks; the print button uses the
                // same code.
                startActivityForResult(Intent(this, ScanningActivity::class.java), 115)
            }
            // Runs straight after the unpair or the launch of ScanningActivity, before any pairing
            // result arrives. onActivityResult calls initViews again once that result is in.
            initViews()
        }
    }

    fun setViewReferences() {
        mToolbar = findViewById(R.id.custom_toolbar)
        mTvToolbarTitle = findViewById(R.id.toolbar_title)
        mBtnPrintReport = findViewById(R.id.btn_activity_print_report_print)
        mTvUnPair = findViewById(R.id.tv_activity_print_report_unpair)
    }

    fun setupToolbar() {
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        mTvToolbarTitle.text = "Print Group Collection"
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
                // Up starts a new MainActivity and then closes this screen.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initViews() {
        mTvUnPair.text = if (Printooth.hasPairedPrinter())
            "Un-pair " + Printooth.getPairedPrinter()?.name
        else
            "Pair with printer"
    }

    private fun initListeners() {
        mBtnPrintReport.setOnClickListener {
            // Without a paired printer, a click starts pairing instead of printing; the print then
            // follows from onActivityResult once pairing succeeds.
            if (!Printooth.hasPairedPrinter()) startActivityForResult(
                Intent(this, ScanningActivity::class.java),
                115
            ) else {
                printSomePrintable()
            }
        }
        // Registered only when printing is non-null at this point. onActivityResult calls this
        // method again after taking a printer, so the callback reaches it. Each call also replaces
        // the print button's click listener with an identical one.
        printing?.setPrintingCallback(object : PrintingCallback {
            override fun connectingWithPrinter() {
                Toast.makeText(this@PrintGrLoanCollActivity, "Connecting with printer", Toast.LENGTH_SHORT).show()
            }

            override fun printingOrderSentSuccessfully() {
                Toast.makeText(this@PrintGrLoanCollActivity, "Order sent to printer", Toast.LENGTH_SHORT).show()
            }

            override fun connectionFailed(error: String) {
                Toast.makeText(this@PrintGrLoanCollActivity, "Failed to connect printer", Toast.LENGTH_SHORT).show()
            }

            override fun onError(error: String) {
                Toast.makeText(this@PrintGrLoanCollActivity, error, Toast.LENGTH_SHORT).show()
            }

            override fun onMessage(message: String) {
                Toast.makeText(this@PrintGrLoanCollActivity, "Message: $message", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun printSomePrintable() {
        printing?.print(getSomePrintables())
    }

    /**
     * Header, group code, date and time, one line per holder, total.
     */
    private fun getSomePrintables(): ArrayList<Printable> {
        val printables = ArrayList<Printable>()
        // These raw bytes go to the printer unchanged, ahead of the logo and the text.
        printables.add(RawPrintable.Builder(byteArrayOf(27, 100, 4)).build())
        printables.add(
            ImagePrintable.Builder(R.drawable.logo_print, resources)
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setNewLinesAfter(1)
                .build()
        )
        // TempPrintGrLoan's fields are read when this list is built, which happens at each print.
        // A receipt therefore shows whatever the last collection stored there, and data goes out
        // as a single text entry carrying any line breaks it already holds.
        val lines = arrayListOf(
            "GROUP LOAN COLLECTION",
            "------------------------------",
            "Group Code : " + TempPrintGrLoan.groupCode,
            "Date : " + TempPrintGrLoan.dateTime,
            "------------------------------",
            TempPrintGrLoan.data,
            "------------------------------",
            "Total Rs. " + TempPrintGrLoan.totalAmt
        )
        for (line in lines) {
            printables.add(TextPrintable.Builder()
                .setText(line)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build())
        }
        printables.add(TextPrintable.Builder()
            .setText("THANK !! YOU")
            .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
            .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
            .setNewLinesAfter(4)
            .build())
        return printables
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return under code 115 takes up the printer and prints; a cancelled
        // scan leaves printing as it was.
        if (requestCode == 115 && resultCode == RESULT_OK) {
            // a printer paired here is taken up with its callback
            printing = Printooth.printer()
            initListeners()
            printSomePrintable()
        }
        // Runs for every result, so the pair label reflects Printooth's state either way.
        initViews()
    }

    override fun onBackPressed() {
        // After the default back handling, MainActivity is started and this screen finished, so
        // back leads to the launcher.
        super.onBackPressed()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
