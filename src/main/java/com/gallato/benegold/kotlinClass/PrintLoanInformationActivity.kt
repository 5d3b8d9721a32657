/*
 * Shows a loan collection receipt built from the static fields of TempPrintReceptData and prints
 * it through Printooth. onCreate binds the views, fills them, takes the printer if one is already
 * paired and then wires the listeners. The print button either opens ScanningActivity with request
 * code 115 or sends the receipt. When that scan returns RESULT_OK, onActivityResult fetches the
 * printer, attaches the callback and prints at once. Both up navigation and back start
 * MainActivity, finish this screen and fade out.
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

class PrintLoanInformationActivity : AppCompatActivity()
{

    /**
     * All lateinit views are assigned in setViewReferences, and reading one before that call
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mBtnPrintReport:Button
    private var mToolbar:Toolbar? = null
    lateinit var mTvToolbarTitle:TextView
    lateinit var mTv_date:TextView
    lateinit var mTv_name:TextView
    lateinit var mTv_accode:TextView
    lateinit var mTv_prevTotalBalance:TextView
    lateinit var mTv_totalBalance:TextView
    lateinit var mTv_monthlyCollection:TextView
    lateinit var mTv_noOfEmi:TextView
    lateinit var mTv_netAmount:TextView
    lateinit var mTvUnPair: TextView
    lateinit var mTvPrintReport:TextView
    /**
     * Stays null until a printer is paired, and every use goes through ?. so printing and callback
     * setup are skipped while it is null.
     */
    private var printing: Printing? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_loan_information_activity)
        // Must come before setupToolbar and the setText calls below, since both read views that
        // are only bound here.
        setViewReferences()
        setupToolbar()
        mTv_date.setText(TempPrintReceptData.DATE_OF_COLLECTION)
        mTv_name.setText(TempPrintReceptData.AC_HOLDER_NAME)
        mTv_accode.setText(TempPrintReceptData.AC_CODE)
        // Balances, collection, EMI count and net amount are converted with toString, while date,
        // name and code are passed to setText as they are.
        mTv_prevTotalBalance.setText(TempPrintReceptData.PREV_TOTAL_BALANCE.toString())
        mTv_totalBalance.setText(TempPrintReceptData.TOTAL_BALANCE.toString())
        mTv_monthlyCollection.setText(TempPrintReceptData.MONTHLY_COLLECTION.toString())
        mTv_noOfEmi.setText(TempPrintReceptData.NO_OF_EMI.toString())
        mTv_netAmount.setText(TempPrintReceptData.NET_AMOUNT.toString())
        // The printer is captured here and after a pairing scan, and it must be set before
        // initListeners() runs, because the callback is attached only when printing is non-null.
        if (Printooth.hasPairedPrinter()) {
            printing = Printooth.printer()
        }
        initViews()
        initListeners()

    }
    /**
     * Refreshes the pair/unpair label from the current Printooth state and is called again after
     * every pairing change so the text follows it; a paired printer's name is inserted into the
     * label.
     */
    fun initViews() {
        mTvUnPair.text =
            if (Printooth.hasPairedPrinter()) "Un-pair ${Printooth.getPairedPrinter()?.name}" else "Pair with printer"
    }
    /**
     * Only the toolbar is nullable; every other view here is lateinit and is bound by id from the
     * layout set in onCreate.
     */
    fun setViewReferences(){
        mToolbar = findViewById<Toolbar>(R.id.custom_toolbar)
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





    }
    /**
     * The built-in title is hidden because the custom toolbar_title TextView shows the heading
     * instead.
     */
    fun setupToolbar(){
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        mTvToolbarTitle.setText("Print Report")
    }
    /**
     * The up arrow starts MainActivity fresh and finishes this one, instead of relying on default
     * up navigation; the fade is applied after startActivity and finish so it affects this
     * transition.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = false
        when (item.itemId) {
            android.R.id.home -> {
                val upIntent = Intent(this, MainActivity::class.java)
                startActivity(upIntent)
                finish()
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                result = true
            }
            else -> result = super.onOptionsItemSelected(item)
        }
        return result
    }

    /**
     * setOnClickListener replaces any earlier listener, so calling this again from
     * onActivityResult does not stack click handlers on the two views.
     */
    private fun initListeners() {
        // 115 is the request code for scanning for a printer
        mBtnPrintReport?.setOnClickListener{
            // Pairing is checked at click time through Printooth rather than through the cached
            // printing field, so an unpaired state always leads to a scan first.
            if (!Printooth.hasPairedPrinter()) startActivityForResult(
                Intent(
                    this@PrintLoanInformationActivity,
                    ScanningActivity::class.java
                ), 115
            ) else printSomePrintable()
        }

        mTvUnPair?.setOnClickListener{
            // Toggles pairing: a paired printer is removed at once, otherwise a scan is started
            // and its outcome arrives in onActivityResult.
            if (Printooth.hasPairedPrinter()) Printooth.removeCurrentPrinter() else startActivityForResult(
                Intent(
                    this@PrintLoanInformationActivity,
                    ScanningActivity::class.java
                ), 115
            )
            // For removal this shows "Pair with printer" right away; for a scan the label is
            // refreshed again when the result comes back.
            initViews()
        }
        // The callback attaches only if a printer is paired; with no printer, printing is null
        // and no callback is set.
        printing?.setPrintingCallback(object : PrintingCallback {
            // Each callback reports printer progress as a short Toast on this activity.
            override fun connectingWithPrinter() {
                Toast.makeText(
                    this@PrintLoanInformationActivity,
                    "Connecting with printer",
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun printingOrderSentSuccessfully() {
                Toast.makeText(
                    this@PrintLoanInformationActivity,
                    "Order sent to printer",
                    Toast.LENGTH_SHORT
                ).show()
            }

            // The error text passed in is not shown here; only a fixed failure message appears.
            override fun connectionFailed(error: String) {
                Toast.makeText(
                    this@PrintLoanInformationActivity,
                    "Failed to connect printer",
                    Toast.LENGTH_SHORT
                ).show()
            }

            // Unlike connectionFailed, the error string is shown as it is.
            override fun onError(error: String) {
                Toast.makeText(this@PrintLoanInformationActivity, error, Toast.LENGTH_SHORT).show()
            }

            override fun onMessage(message: String) {
                Toast.makeText(
                    this@PrintLoanInformationActivity,
                    "Message: $message",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })

    }

    /**
     * Builds a new receipt list and hands it to the current printer; nothing is sent while
     * printing is null.
     */
    private fun printSomePrintable() {
        printing?.print(somePrintables)
    }

    /**
     * A getter, so the list is rebuilt on each access from the current TempPrintReceptData values,
     * and the order of the adds is the order on paper.
     */
    private val somePrintables: ArrayList<Printable>
        get() {
            val printables = ArrayList<Printable>()

            // ESC d 4: print and feed four lines
            printables.add(
                RawPrintable.Builder(byteArrayOf(27, 100, 4)).build()
            )
            // The logo drawable is centered, with one line fed after it.
            printables.add(
                ImagePrintable.Builder(R.drawable.logo_print, resources).setAlignment(
                    DefaultPrinter.ALIGNMENT_CENTER
                ).setNewLinesAfter(1).build()
            )
            // setNewLinesAfter sets how many line feeds follow the text, so this header line gets
            // 1 and the "LTD" line below gets 2 before the address.
            printables.add(
                TextPrintable.Builder().setText("SAMPLE FINANCE")
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                    .setNewLinesAfter(1)
                    .build()
            )
            printables.add(
                TextPrintable.Builder().setText("LTD")
                    .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(2)
                    .build()
            )

            printables.add(
                TextPrintable.Builder().setText("SAMPLE TOWN, SAMPLE DISTRICT")
                    .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(2)
                    .build()
            )
            printables.add(
                TextPrintable.Builder().setText("Ph.0000000000")
                    .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(1)
                    .build()
            )


            // Separator lines set no alignment and keep whatever default the builder applies.
            printables.add(
                TextPrintable.Builder().setText("------------------------------")
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(1)
                    .build()
            )
            // The report heading comes from TempPrintReceptData.REPORT_NAME, so the same layout
            // serves whichever report set that field.
            printables.add(
                TextPrintable.Builder()
                    .setText(TempPrintReceptData.REPORT_NAME)
                    .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(1)
                    .build()
            )

            printables.add(
                TextPrintable.Builder().setText("------------------------------")
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(1)
                    .build()
            )
            // The collection date is printed centered between two separator lines.
            printables.add(
                TextPrintable.Builder()
                    .setText("Date : ${TempPrintReceptData.DATE_OF_COLLECTION}")
                    .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(1)
                    .build()
            )
            printables.add(
                TextPrintable.Builder().setText("------------------------------")
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(1)
                    .build()
            )
            printables.add(
                TextPrintable.Builder()
                    .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(1)
                    .build()
            )
            // From here each detail line is followed by two line feeds, leaving a blank line
            // between entries.
            printables.add(
                TextPrintable.Builder()
                    .setText("Holder Name : ${TempPrintReceptData.AC_HOLDER_NAME}")
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(2)
                    .build()
            )
            printables.add(
                TextPrintable.Builder()
                    .setText("Ac Code : ${TempPrintReceptData.AC_CODE}")
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(2)
                    .build()
            )
            // Values are inserted with string templates, so they print in their default toString
            // form, matching what onCreate shows on screen.
            printables.add(
                TextPrintable.Builder()
                    .setText("Prev. Total Balance : ${TempPrintReceptData.PREV_TOTAL_BALANCE}")
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(2)
                    .build()
            )
            printables.add(
                TextPrintable.Builder()
                    .setText("Total Balance : ${TempPrintReceptData.TOTAL_BALANCE}")
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(2)
                    .build()
            )
            printables.add(
                TextPrintable.Builder()
                    .setText("Monthly Collection : ${TempPrintReceptData.MONTHLY_COLLECTION}")
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(2)
                    .build()
            )
            // The label comes from NO_OF_EMI_OR_RENEWAL and is joined directly to the count, with
            // no text added between them.
            printables.add(
                TextPrintable.Builder()
                    .setText("${TempPrintReceptData.NO_OF_EMI_OR_RENEWAL}${TempPrintReceptData.NO_OF_EMI}")
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(2)
                    .build()
            )
            printables.add(
                TextPrintable.Builder()
                    .setText("Net Amount : ${TempPrintReceptData.NET_AMOUNT}")
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(2)
                    .build()
            )

            // Two separator lines close the detail block; the second feeds two lines before the
            // closing message.
            printables.add(
                TextPrintable.Builder().setText("------------------------------")
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(1)
                    .build()
            )
            printables.add(
                TextPrintable.Builder().setText("------------------------------")
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(2)
                    .build()
            )
            // The centered closing line is followed by two line feeds.
            printables.add(
                TextPrintable.Builder().setText("THANK !! YOU")
                    .setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
                    .setCharacterCode(DefaultPrinter.CHARCODE_PC1252)
                    .setNewLinesAfter(2)
                    .build()
            )

            return printables
        }

    /**
     * Only request 115 with RESULT_OK takes up the new printer and prints at once; a cancelled
     * scan changes nothing but the label.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 115 && resultCode == RESULT_OK) {
            // a printer paired here is taken up with its callback
            printing = Printooth.printer()
            initListeners()
            printSomePrintable()
        }
        // Runs for every result so the pair/unpair text matches the state after the scan.
        initViews()
    }

    /**
     * super.onBackPressed finishes this activity, and MainActivity is then started with the same
     * fade used for up navigation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
