/*
 * Robolectric tests of the single-loan collection screen, opened from the main screen: look up a
 * loan code, type a deposit, show the EMI breakup and save. They check the holder fields, the
 * instalment range and late fines the deposit covers, the breakup rows, the loan_collection and
 * loan_emi_payment rows, and the refusals.
 */
package com.gallato.benegold

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.gallato.benegold.activities.ArrLoanCollectionManualActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoanCollectionTest {

    @Before fun setUp() = StandIns.reset()

    /**
     * Only types the code and presses search. The lookup answers later, so callers wait for the
     * loan code before using the screen.
     */
    private fun lookUp(code: String): LoanCollectionActivity {
        val screen = StandIns.openFromMain(R.id.btn_activity_main_loan_collection, LoanCollectionActivity::class.java)
        screen.findViewById<EditText>(R.id.txtSearchLoan).setText(code)
        StandIns.click(screen, R.id.btnSearchLoan)
        return screen
    }

    private fun deposit(screen: LoanCollectionActivity, amount: String) {
        // Typing before the lookup fills the screen would race it; the breakup itself arrives only
        // after the EMI view press.
        StandIns.idleUntil("the loan") { screen.findViewById<TextView>(R.id.txtLoanCode).text.isNotEmpty() }
        screen.findViewById<EditText>(R.id.txtDepositAmount).setText(amount)
        StandIns.click(screen, R.id.btnEMIView)
        StandIns.idleUntil("the breakup") { screen.arrayListBreakUp?.isNotEmpty() == true }
    }

    @Test fun depositGivesRangeFinesAndBreakupAndIsSavedForApproval() {
        val screen = lookUp("LN1001")
        deposit(screen, "2200")
        assertEquals("Asha Roy", screen.findViewById<TextView>(R.id.txtLoanHolderName).text.toString())
        assertEquals("5550100001", screen.findViewById<TextView>(R.id.tvPhoneNumber).text.toString())
        // A deposit of 2200 covers instalments 3 through 4.
        assertEquals("3", screen.findViewById<TextView>(R.id.txtLoanEMIFromInstNo).text.toString())
        assertEquals("4", screen.findViewById<TextView>(R.id.txtLoanEMIToInstNo).text.toString())
        // Fines of 43 and 21 for instalments 3 and 4 add up to 64, shown with the float's .0.
        assertEquals("64.0", screen.findViewById<TextView>(R.id.tv_activity_renewal_collection_total_late_fine).text.toString())
        assertEquals(listOf(3, 4), screen.arrayListBreakUp!!.map { it.period })
        assertEquals(listOf(43, 21), screen.arrayListBreakUp!!.map { it.lateFineAmt })
        assertEquals(965.21f, screen.arrayListBreakUp!![0].principle)

        // With this box ticked, the save keeps the 64.00 fine; the pending-approval test leaves it
        // unticked and keeps 0.00.
        screen.findViewById<CheckBox>(R.id.cb_activity_arranger_loan_collection).isChecked = true
        StandIns.click(screen, R.id.btnLoanEMISave)
        StandIns.waitForToast("Success")
        // Amount and fine to two decimals, with approved 0, so the collection waits for approval.
        // The id > 2 filter leaves out rows with ids 1 and 2.
        assertEquals(listOf("2200.00 64.00 0"), StandIns.column(
            "SELECT CONCAT(amount, ' ', late_fine, ' ', approved) FROM loan_collection WHERE loan_code = ? AND id > 2", "LN1001"))
        // One loan_emi_payment row for each instalment the deposit covered.
        assertEquals(listOf("3", "4"), StandIns.column("SELECT period FROM loan_emi_payment WHERE loan_code = ? AND collection_id > 2", "LN1001"))
        // the SMS host can't be reached: its failure branch opens the manual collection screen
        StandIns.awaitScreen(screen, ArrLoanCollectionManualActivity::class.java)
    }

    @Test fun aCollectionPendingApprovalBlocksTheNextOne() {
        val first = lookUp("LN1001")
        // Both screens compute their breakup before either saves, so the second screen meets the
        // first collection only at save time.
        deposit(first, "1100.5")
        val second = lookUp("LN1001")
        deposit(second, "1100")
        StandIns.click(first, R.id.btnLoanEMISave)
        StandIns.waitForToast("Success")
        // the late fine of instalment 3 was not ticked for payment, so none is kept
        assertEquals(listOf("1100.50 0.00"), StandIns.column(
            "SELECT CONCAT(amount, ' ', late_fine) FROM loan_collection WHERE loan_code = ? AND id > 2", "LN1001"))
        StandIns.click(second, R.id.btnLoanEMISave)
        // The first save left a pending collection, so the second save is refused, and a fresh
        // lookup of the same loan is refused as well.
        StandIns.waitForToast("Please approve any previous pending approval")
        lookUp("LN1001")
        StandIns.waitForToast("Please check for any pending approval")
    }

    @Test fun savingBeforeTheBreakupAsksForData() {
        val screen = lookUp("LN1001")
        StandIns.idleUntil("the loan") { screen.findViewById<TextView>(R.id.txtLoanCode).text.isNotEmpty() }
        // With no deposit and no breakup yet, the save asks for data instead of writing.
        StandIns.click(screen, R.id.btnLoanEMISave)
        StandIns.waitForToast("Fill Data")
    }

    @Test fun anEmptyOrUnknownLoanCodeShowsItsError() {
        lookUp("")
        // The empty code and the unknown LN9999 each give their own toast.
        StandIns.waitForToast("Loan Code Required")
        lookUp("LN9999")
        StandIns.waitForToast("Invalid Loan Code")
    }

    @Test fun aFlatLoanFinesOnlyItsOverdueInstalment() {
        val screen = lookUp("LN1002")
        deposit(screen, "2200")
        val breakup = screen.arrayListBreakUp!!
        assertEquals(listOf(1, 2), breakup.map { it.period })
        // LN1002 is flat: each instalment pays 1100 with 100 interest, and only instalment 1
        // carries a fine.
        assertEquals(listOf(1100f, 1100f), breakup.map { it.payment })
        assertEquals(listOf(100f, 100f), breakup.map { it.interest })
        assertTrue(breakup[0].lateFineAmt > 0)
        assertEquals(0, breakup[1].lateFineAmt)
    }

    @Test fun noOverdueInstalmentMeansNoLateFine() {
        val screen = lookUp("LN2001")
        deposit(screen, "1100")
        // The toast is read at once, since deposit has already idled until the breakup arrived.
        assertEquals("Late fine not applicable", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(0), screen.arrayListBreakUp!!.map { it.lateFineAmt })
    }
}
