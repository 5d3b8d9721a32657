/*
 * Covers receipt printing after loan collections. The plain loan screen and the manual screen each
 * pair a printer, look up LN1001, enter a deposit of 2200, fetch its breakup and save with the
 * receipt box ticked. The test then waits for the receipt screen that the save starts and checks
 * its figures. It presses print and searches the text that StandIns captured from the printer's
 * socket. The first test also un-pairs and checks both the label and Printooth.
 */
package com.gallato.benegold

import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.gallato.benegold.activities.ArrLoanCollectionManualActivity
import com.gallato.benegold.activities.PrintLoanFlexibleInformationActivity
import com.gallato.benegold.kotlinClass.PrintLoanInformationActivity
import com.gallato.benegold.print.Printooth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Receipts: pairing through the scan screen, the bytes on the printer's socket, un-pairing. */
@RunWith(RobolectricTestRunner::class)
class PrintingTest {

    @Before fun setUp() = StandIns.reset()

    /**
     * The pair/un-pair label id is shared: it is clicked on the collection screen to pair and on
     * the receipt screen to un-pair.
     */
    private val unpair = R.id.tv_activity_print_loan_information_activity_total_balance_unpair

    /** Pairs the printer, asks for a receipt, and saves a deposit of 2200 on LN1001 through SQL. */
    private fun saveWithReceipt(screen: Activity, breakupFetched: () -> Boolean) {
        // The receipt box is ticked and pairing is finished before the search, so both are in
        // place by the time the save is pressed.
        screen.findViewById<CheckBox>(R.id.cb_activity_loan_collection_print_receipt).isChecked = true
        StandIns.pairPrinter(screen, unpair)
        screen.findViewById<EditText>(R.id.txtSearchLoan).setText("LN1001")
        StandIns.click(screen, R.id.btnSearchLoan)
        // The search answers asynchronously, so the deposit is typed only once the loan code is
        // filled in.
        StandIns.idleUntil("the loan") { screen.findViewById<TextView>(R.id.txtLoanCode).text.isNotEmpty() }
        screen.findViewById<EditText>(R.id.txtDepositAmount).setText("2200")
        StandIns.click(screen, R.id.btnEMIView)
        // Each caller passes its own check that the screen's arrayListBreakUp is non-empty, and
        // the save is pressed only after that.
        StandIns.idleUntil("the breakup", done = breakupFetched)
        StandIns.click(screen, R.id.btnLoanEMISave)
    }

    @Test fun loanReceiptPrintsAfterAPairedSave() {
        val screen = StandIns.openFromMain(R.id.btn_activity_main_loan_collection, LoanCollectionActivity::class.java)
        saveWithReceipt(screen) { screen.arrayListBreakUp?.isNotEmpty() == true }

        val receipt = StandIns.awaitScreen(screen, PrintLoanInformationActivity::class.java)
        assertEquals("LN1001", receipt.findViewById<TextView>(R.id.tv_activity_print_loan_information_activity_accode).text.toString())
        // Previous balance 2132.0 plus the 2200 deposit gives the 4332.0 total expected on the
        // next line.
        assertEquals("2132.0", receipt.findViewById<TextView>(R.id.tv_activity_print_loan_information_activity_prev_total_balance).text.toString())
        assertEquals("4332.0", receipt.findViewById<TextView>(R.id.tv_activity_print_loan_information_activity_total_balance).text.toString())
        assertEquals("2", receipt.findViewById<TextView>(R.id.tv_activity_print_loan_information_activity_no_of_emi).text.toString())
        val printed = StandIns.print(receipt, R.id.btn_activity_print_loan_information_activity_print)
        assertTrue(printed, printed.contains("LOAN RECEIPT"))
        assertTrue(printed, printed.contains("Asha Roy"))
        // The captured text must begin with these three bytes, read back in the same windows-1252
        // charset as the rest of the output.
        assertTrue(printed.startsWith(String(byteArrayOf(27, 100, 4))))

        // After un-pairing, the label goes back to its pair text and Printooth reports no paired
        // printer.
        StandIns.click(receipt, unpair)
        assertEquals("Pair with printer", receipt.findViewById<TextView>(unpair).text.toString())
        assertFalse(Printooth.hasPairedPrinter())
    }

    @Test fun manualSqlSaveGivesAFlexibleReceiptOfTheCollectedLoan() {
        val screen = StandIns.openFromMain(R.id.btn_activity_main_manual_loan_collection, ArrLoanCollectionManualActivity::class.java)
        saveWithReceipt(screen) { screen.arrayListBreakUp?.isNotEmpty() == true }

        val receipt = StandIns.awaitScreen(screen, PrintLoanFlexibleInformationActivity::class.java)
        // On the flexible receipt the net amount is the deposit itself, 2200.0.
        assertEquals("2200.0", receipt.findViewById<TextView>(R.id.tv_activity_print_loan_information_activity_net_amount).text.toString())
        val printed = StandIns.print(receipt, R.id.btn_activity_print_loan_information_activity_print)
        assertTrue(printed, printed.contains("Ac Code : LN1001"))
        assertTrue(printed, printed.contains("Net Amount : 2200.0"))
    }
}
