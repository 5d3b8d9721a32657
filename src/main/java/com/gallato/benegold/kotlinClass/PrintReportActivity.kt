/*
 * Sends a fixed report to a printer through Printooth, or first opens ScanningActivity so the user
 * can pair one. onCreate binds the views and sets up the toolbar. If a printer is already paired,
 * it takes a Printing handle into the shared printing field, and only then attaches the click and
 * print-status listeners. The print button and the pair label both start scanning with request
 * code 115. When that request comes back successfully, onActivityResult takes a fresh handle,
 * re-attaches the listeners and prints at once. After each pairing change the pair label is
 * rebuilt from the current pairing state.
 */
package com.gallato.benegold.kotlinClass

import android.app.Activity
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
import com.gallato.benegold.print.Printooth
import com.gallato.benegold.print.data.printable.ImagePrintable
import com.gallato.benegold.print.data.printable.Printable
import com.gallato.benegold.print.data.printable.RawPrintable
import com.gallato.benegold.print.data.printable.TextPrintable
import com.gallato.benegold.print.data.printer.DefaultPrinter
import com.gallato.benegold.print.ui.ScanningActivity
import com.gallato.benegold.print.utilities.Printing
import com.gallato.benegold.print.utilities.PrintingCallback
import com.gallato.benegold.util.TempPrintableData

/**
 * Back and toolbar-up both leave by starting MainActivity and finishing this screen with a fade,
 * rather than returning to whatever lies below it.
 */
class PrintReportActivity : AppCompatActivity() {

    /**
     * Nullable, assigned in setViewReferences and handed to setSupportActionBar.
     */
    private var mToolbar: Toolbar? = null

    /**
     * These three lateinit views are set only in setViewReferences; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTvToolbarTitle: TextView
    lateinit var mBtnPrintReport: Button
    lateinit var mTvUnPair: TextView

    /**
     * Null until a printer is paired, at onCreate or when scanning returns. Every use goes through ?.,
     * so calls on it do nothing while it is null.
     */
    private var printing: Printing? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_report)


        // Must come before setupToolbar and initViews, since both read the lateinit view fields.
        setViewReferences()

        setupToolbar()

        // printing is assigned here and after a pairing scan. initListeners must come after, so the callback attaches
        // to this instance.
        if (Printooth.hasPairedPrinter()) {
            printing = Printooth.printer()
        }

        initViews()
        initListeners()

        // Tapping toggles pairing: with a printer paired it removes it, otherwise it opens
        // scanning under the same code 115 that onActivityResult checks. The label is refreshed
        // immediately, and refreshed again when a scan result returns.
        mTvUnPair.setOnClickListener {
            if (Printooth.hasPairedPrinter())
                Printooth.removeCurrentPrinter()
            else
                startActivityForResult(
                    Intent(this, ScanningActivity::class.java),
                    115
                )
            initViews()
        }
    }

    /**
     * Looks up the toolbar, its title view, the print button and the pair label from
     * activity_print_report.
     */
    fun setViewReferences() {
        mToolbar = findViewById(R.id.custom_toolbar)
        mTvToolbarTitle = findViewById(R.id.toolbar_title)
        mBtnPrintReport = findViewById(R.id.btn_activity_print_report_print)
        mTvUnPair = findViewById(R.id.tv_activity_print_report_unpair)
    }

    /**
     * Enables the up arrow so its press arrives in onOptionsItemSelected as android.R.id.home. It
     * hides the default title and writes into the custom toolbar TextView instead.
     */
    fun setupToolbar() {
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        mTvToolbarTitle.text = "Print Report"

    }

    /**
     * overridePendingTransition runs after finish so the fade applies to leaving this screen; any
     * other item falls back to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows "Un-pair " plus the paired printer's name when one is paired, else "Pair with
     * printer". It is called from onCreate, the label's click and onActivityResult so the text
     * follows pairing changes.
     */
    private fun initViews() {
        mTvUnPair!!.text =
            if (Printooth.hasPairedPrinter()) "Un-pair " + Printooth.getPairedPrinter()?.getName() else "Pair with printer"
    }

    /**
     * The print button checks pairing at tap time, not at registration: unpaired opens scanning
     * with code 115, paired builds and prints the report. Calling this again replaces the button
     * listener and sets a new callback on whatever printing currently holds.
     */
    private fun initListeners() {
        mBtnPrintReport!!.setOnClickListener({
            if (!Printooth.hasPairedPrinter()) startActivityForResult(
                Intent(
                    this@PrintReportActivity,
                    ScanningActivity::class.java
                ), 115
            ) else printSomePrintable()
        })

        // Registered only when printing is set. These toasts report connection
        // progress, success and failures.
        printing?.setPrintingCallback(object : PrintingCallback {
            override fun connectingWithPrinter() {
                Toast.makeText(
                    this@PrintReportActivity,
                    "Connecting with printer",
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun printingOrderSentSuccessfully() {
                Toast.makeText(
                    this@PrintReportActivity,
                    "Order sent to printer",
                    Toast.LENGTH_SHORT
                ).show()
            }

            // Shows a fixed text; the error string passed in is not displayed.
            override fun connectionFailed(error: String) {
                Toast.makeText(
                    this@PrintReportActivity,
                    "Failed to connect printer",
                    Toast.LENGTH_SHORT
                ).show()
            }

            // Shows the error text exactly as it is passed in.
            override fun onError(error: String) {
                Toast.makeText(this@PrintReportActivity, error, Toast.LENGTH_SHORT).show()
            }

            // Prefixes "Message: " to whatever text arrives.
            override fun onMessage(message: String) {
                Toast.makeText(this@PrintReportActivity, "Message: " + message, Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }

    /**
     * Does nothing while printing is null; otherwise the whole list built below is handed over in
     * one print call.
     */
    private fun printSomePrintable() {
        printing?.print(getSomePrintables())
    }

    /**
     * Builds the report in print order: a raw command, a centred logo, the header block, the pygmy
     * and loan sections each framed by dash lines, then a thank-you. Every text item uses the
     * PC1252 character code. Each text and image item ends with one new line, except the last,
     * which adds two.
     */
    private fun getSomePrintables(): ArrayList<Printable> {
        val printables = ArrayList<Printable>()

        //ESC d 4: print and feed four lines
        printables.add(RawPrintable.Builder(byteArrayOf(27, 100, 4)).build())

        // The logo is read from the logo_print drawable through resources and centred.
        printables.add(
            ImagePrintable.Builder(R.drawable.logo_print, resources)
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setNewLinesAfter(1)
                .build()
        )

        // Company name, LTD, address and phone form a block of centred header lines.
        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.COMPANY_NAME)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setNewLinesAfter(1)
                .build()
        )

        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.LTD)
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.ADDRESS)
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.PHONE)
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        // Dash lines set no alignment, so they keep whatever the builder defaults to.
        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.HEADING_DASH_ONE)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.REPORT_HEADING)
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.HEADING_DASH_TWO)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )
        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.DATE)
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        // Sets no text, only alignment, character code and one new line, between the date and the
        // pygmy section.
        printables.add(
            TextPrintable.Builder()
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        // Only the section heading is centred; the dash, transaction and collection lines below it
        // set no alignment.
        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.PYGMY_HEADING)
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.HEADING_DASH_FOUR)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.PYGMY_TRANSACTION)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.PYGMY_COLLECTION)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.HEADING_DASH_FIVE)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )


        // The loan section repeats the pygmy layout: a centred heading, then unaligned dash,
        // transaction and collection lines.
        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.LOAN_HEADING)
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.HEADING_DASH_SIX)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.LOAN_TRANSACTION)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.LOAN_COLLECTION)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )
        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.HEADING_DASH_SEVEN)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build()
        )

        // The only item with two trailing new lines, so the report ends with an extra feed.
        printables.add(
            TextPrintable.Builder()
                .setText(TempPrintableData.THANK_YOU)
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(2)
                .build()
        )

        return printables
    }


    /**
     * Only a successful result for code 115 takes up a new printer. On cancel or any other code,
     * printing stays as it was and only the label is refreshed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 115 && resultCode == Activity.RESULT_OK) {
            // a printer paired here is taken up with its callback
            printing = Printooth.printer()
            // Must run after printing is reassigned so the callback attaches to the new handle.
            // printSomePrintable then prints without a second tap.
            initListeners()
            printSomePrintable()
        }

        initViews()
    }

    /**
     * Mirrors up navigation: after the default back handling, it opens MainActivity, finishes and
     * fades.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
