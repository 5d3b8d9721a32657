/*
 * Shows a screen that pairs a printer through ScanningActivity and prints the daily collection
 * report held in TempData. onCreate looks up the views first. It then takes a Printing from
 * Printooth if a printer is already paired, and only after that registers the listeners, because
 * the print callback attaches to that instance. Pressing print without a paired printer opens the
 * scan screen with request code 115; a successful result fetches a fresh Printing, registers the
 * listeners again and prints at once. The report is rebuilt on each print by the somePrintables
 * getter, and initViews refreshes the pair/un-pair label after every pairing change.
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
import com.gallato.benegold.model.LoanReportOfCurrentDaySetGet
import com.gallato.benegold.others.TempData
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

class PrintDailyCollectionActivity : AppCompatActivity() {
    /**
     * Views
     */
    private var mToolbar: Toolbar? = null
    lateinit var mBtnPrintReport: Button
    lateinit var mTvPrintReport: TextView
    lateinit var mTvToolbarTitle: TextView
    lateinit var mTvUnPair: TextView
    private var printing : Printing?= null

    /**
     * On create function
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_report)

        // initialise references to views
        setViewReferences()

        //setup toolbar
        setupToolbar()

        // initialise printing
        if(Printooth.hasPairedPrinter()) {
            // Set here and again when a pairing scan returns. Until then it is null and every
            // printing?. call below does nothing.
            printing = Printooth.printer()
        }

        // init function to initialise views in onCreate
        initViews()

        // init function to initialise listeners in onCreate
        initListeners ()

        // on click listener for unpair text view
        mTvUnPair.setOnClickListener {
            // Toggles pairing: a paired printer is removed, otherwise the scan screen opens under
            // the same request code 115 that onActivityResult checks.
            if(Printooth.hasPairedPrinter()) {
                Printooth.removeCurrentPrinter()
            } else {
                startActivityForResult(Intent(this, ScanningActivity :: class.java), 115)
            }
            // Runs right after the toggle, so the label changes at once when un-pairing; after a
            // scan, onActivityResult refreshes it again on return.
            initViews()
        }
        val list : ArrayList<LoanReportOfCurrentDaySetGet> = TempData.PRINTABLE_DAILY_COLLECTION_REPORT_DATA
    }

    /*
    * Function to initialise references to views
    * */
    fun setViewReferences () {
        mToolbar = findViewById(R.id.custom_toolbar)
        mTvToolbarTitle = findViewById(R.id.toolbar_title)
        mBtnPrintReport = findViewById(R.id.btn_activity_print_report_print)
        mTvUnPair = findViewById(R.id.tv_activity_print_report_unpair)
    }

    // function to setup toolbar
    fun setupToolbar () {
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setDisplayShowTitleEnabled(false);
        // The built-in title is hidden above, so the heading appears only through this custom
        // toolbar TextView.
        mTvToolbarTitle.text = "Print Report"
    }

    // on options item selected

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow opens MainActivity, finishes this screen and then sets a fade
            // transition, the same steps as onBackPressed.
            android.R.id.home -> {
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initViews() {
        // The label names the paired printer, e.g. a printer named P1 gives "Un-pair P1".
        mTvUnPair.text = if (Printooth.hasPairedPrinter())
            "Un-pair " + Printooth.getPairedPrinter()?.name
        else
            "Pair with printer"
    }

    private fun initListeners() {
        mBtnPrintReport.setOnClickListener {
            // Without a paired printer the click opens scanning instead of printing; printing then
            // starts from onActivityResult once the scan returns RESULT_OK.
            if (!Printooth.hasPairedPrinter()) startActivityForResult(
                Intent(this, ScanningActivity::class.java),
                115
            ) else {
                printSomePrintable()
            }
        }
        // Registered only when printing is non-null at this point, so this must run after
        // printing is assigned.
        printing?.setPrintingCallback(object : PrintingCallback {
            // Each callback only shows a short toast; connectionFailed ignores its error text and
            // shows a fixed message, while onError shows the error as given.
            override fun connectingWithPrinter() {
                Toast.makeText(this@PrintDailyCollectionActivity, "Connecting with printer", Toast.LENGTH_SHORT).show()
            }

            override fun printingOrderSentSuccessfully() {
                Toast.makeText(this@PrintDailyCollectionActivity, "Order sent to printer", Toast.LENGTH_SHORT).show()
            }

            override fun connectionFailed(error: String) {
                Toast.makeText(this@PrintDailyCollectionActivity, "Failed to connect printer", Toast.LENGTH_SHORT).show()
            }

            override fun onError(error: String) {
                Toast.makeText(this@PrintDailyCollectionActivity, error, Toast.LENGTH_SHORT).show()
            }

            override fun onMessage(message: String) {
                Toast.makeText(this@PrintDailyCollectionActivity, "Message: $message", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun printSomePrintable() {
        // Does nothing while printing is null; the getter builds the list afresh on every call.
        printing?.print(somePrintables)
    }

    /**
     * Computed property with no backing field: each read builds a new list, so the rows match
     * TempData at the moment of printing, and items print in the order they are added.
     */
    private val somePrintables: ArrayList<Printable>
        private get() {
            val printables = ArrayList<Printable>()

            // raw printer command sent before the receipt
            printables.add(RawPrintable.Builder(byteArrayOf(27, 100, 4)).build())
            // Centred logo from a drawable, followed by one line feed.
            printables.add(
                ImagePrintable.Builder(R.drawable.logo_print, this.resources)
                    .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                    .setNewLinesAfter(1)
                    .build()
            )
            // Each header line uses code page PC1252 and centred alignment; setNewLinesAfter sets
            // how many line feeds follow each item.
            printables.add(TextPrintable.Builder()
                .setText("EXAMPLE FINANCE")
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setNewLinesAfter(1)
                .build())
            printables.add(TextPrintable.Builder()
                .setText("LTD")
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(2)
                .build())
            printables.add(TextPrintable.Builder()
                .setText("EXAMPLE TOWN, EXAMPLE DIST")
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(2)
                .build())
            printables.add(TextPrintable.Builder()
                .setText("Ph.5550100000")
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(2)
                .build())

            // Dashed rules separate the heading, date and table sections; they set no alignment.
            printables.add(TextPrintable.Builder()
                .setText("------------------------------")
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build())
            // The heading and date come from TempPrintableData and are read when the list is
            // built.
            printables.add(TextPrintable.Builder()
                .setText(TempPrintableData.REPORT_HEADING)
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build())
            printables.add(TextPrintable.Builder()
                .setText("------------------------------")
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build())
            printables.add(TextPrintable.Builder()
                .setText(TempPrintableData.DATE)
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build())
            printables.add(TextPrintable.Builder()
                .setText("------------------------------")
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build())
            printables.add(TextPrintable.Builder()
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build())
            // Column header; the rows below are joined with two spaces rather than the ||
            // separators, e.g. accNumber A12, amt 250, name X prints "A12  250  X".
            printables.add(TextPrintable.Builder()
                .setText("ACC No   || AMT   || NAME")
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build())
            printables.add(TextPrintable.Builder()
                .setText("------------------------------")
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build())
            // Adds one text item per entry, each followed by 2 line feeds; an empty list adds no
            // rows, so the closing rule directly follows the column header's rule.
            for (i in TempData.PRINTABLE_DAILY_COLLECTION_REPORT_DATA.indices) {
                printables.add(TextPrintable.Builder()
                    .setText(TempData.PRINTABLE_DAILY_COLLECTION_REPORT_DATA[i].accNumber + "  " + TempData.PRINTABLE_DAILY_COLLECTION_REPORT_DATA[i].amt + "  " + TempData.PRINTABLE_DAILY_COLLECTION_REPORT_DATA[i].name)
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(2)
                    .build())
            }
            printables.add(TextPrintable.Builder()
                .setText("------------------------------")
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(1)
                .build())
            // Centred closing line with 2 line feeds after it, the last item sent.
            printables.add(TextPrintable.Builder()
                .setText("THANK !! YOU")
                .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                .setNewLinesAfter(2)
                .build())

            return printables
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the scan started with 115 picks up the new printer.
        if (requestCode == 115 && resultCode == RESULT_OK) {
            // a printer paired here is taken up with its callback
            printing = Printooth.printer()
            // Replaces the button listener and attaches the print callback to the new Printing, a
            // step onCreate skipped when no printer was paired.
            initListeners()
            // Prints straight away, so the tap that started pairing still ends in a printed
            // report.
            printSomePrintable()
        }
        // Runs for any result, so a cancelled scan still leaves the label matching the current
        // pairing.
        initViews()
    }

    override fun onBackPressed() {
        // The default back handling runs first, then MainActivity is started and a fade transition
        // is set, matching the toolbar up arrow.
        super.onBackPressed()
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }
}
