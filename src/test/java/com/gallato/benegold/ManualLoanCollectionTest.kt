/*
 * Robolectric tests of the manual loan collection screen, which has two save buttons.
 * btn_Loan_EMI_Save records only the typed amount, while btnLoanEMISave saves after the EMI
 * breakup and writes instalment rows with their late fines. The tests check what reaches
 * loan_collection and loan_emi_payment, and the refusals for empty fields, a low wallet and a
 * pending collection.
 */
package com.gallato.benegold

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.gallato.benegold.activities.ArrLoanCollectionManualActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ManualLoanCollectionTest {

    @Before fun setUp() = StandIns.reset()

    /**
     * Waits for the lookup to fill the loan code before typing the deposit, and leaves the save to
     * the caller.
     */
    private fun lookUp(code: String, deposit: String): ArrLoanCollectionManualActivity {
        val screen = StandIns.openFromMain(R.id.btn_activity_main_manual_loan_collection, ArrLoanCollectionManualActivity::class.java)
        screen.findViewById<EditText>(R.id.txtSearchLoan).setText(code)
        StandIns.click(screen, R.id.btnSearchLoan)
        StandIns.idleUntil("the loan") { screen.findViewById<TextView>(R.id.txtLoanCode).text.isNotEmpty() }
        screen.findViewById<EditText>(R.id.txtDepositAmount).setText(deposit)
        return screen
    }

    @Test fun onlineSaveRecordsTheAmountForApproval() {
        val screen = lookUp("LN1002", "1500")
        StandIns.click(screen, R.id.btn_Loan_EMI_Save)
        StandIns.waitForToast("Success")
        // The amount to two decimals, source MANUAL, user ARR01 and approved 0: the amount is
        // recorded and waits for approval.
        assertEquals(listOf("1500.00 MANUAL ARR01 0"), StandIns.column(
            "SELECT CONCAT(amount, ' ', source, ' ', user_name, ' ', approved) FROM loan_collection WHERE loan_code = ?", "LN1002"))
        // the save reloads the screen once; the SMS gateway's failure, whose arguments are null, leaves it be
        StandIns.awaitScreen(screen, ArrLoanCollectionManualActivity::class.java)
        // Fails if the screen opens yet another screen after the single reload.
        StandIns.assertNoFurtherScreen(screen)
    }

    @Test fun anOnlineSaveWithoutALookupTakesTheTypedCode() {
        val screen = StandIns.openFromMain(R.id.btn_activity_main_manual_loan_collection, ArrLoanCollectionManualActivity::class.java)
        screen.findViewById<EditText>(R.id.txtSearchLoan).setText("LN1002")
        screen.findViewById<EditText>(R.id.txtDepositAmount).setText("1500.5")
        // No search was pressed, so the save takes the code typed into the search field.
        StandIns.click(screen, R.id.btn_Loan_EMI_Save)
        StandIns.waitForToast("Success")
        // The typed 1500.5 is stored with two decimals as 1500.50.
        assertEquals(listOf("1500.50"), StandIns.column("SELECT amount FROM loan_collection WHERE loan_code = ?", "LN1002"))
    }

    @Test fun lateFinesOfTheRangeReachTheBreakupAndTheSqlSave() {
        val screen = lookUp("LN1001", "2200")
        StandIns.click(screen, R.id.btnEMIView)
        StandIns.idleUntil("the breakup") { screen.arrayListBreakUp?.isNotEmpty() == true }
        // LN1001 with 2200 gives the same fines as on the single-loan screen: 43 + 21 = 64.
        assertEquals("64.0", screen.findViewById<TextView>(R.id.tv_activity_renewal_collection_total_late_fine).text.toString())
        // The breakup list on this screen holds nullable entries, hence it!!.
        assertEquals(listOf(43, 21), screen.arrayListBreakUp!!.map { it!!.lateFineAmt })
        StandIns.click(screen, R.id.btnLoanEMISave)
        StandIns.waitForToast("Success")
        // One instalment row per covered period, 3 and 4.
        assertEquals(listOf("3", "4"), StandIns.column("SELECT period FROM loan_emi_payment WHERE loan_code = ? AND collection_id > 2", "LN1001"))
        StandIns.awaitScreen(screen, ArrLoanCollectionManualActivity::class.java)
    }

    @Test fun emptyFieldsAndAPendingCollectionAreRefused() {
        val empty = StandIns.openFromMain(R.id.btn_activity_main_manual_loan_collection, ArrLoanCollectionManualActivity::class.java)
        StandIns.click(empty, R.id.btnSearchLoan)
        StandIns.waitForToast("Enter Name or Loan Code")
        StandIns.click(empty, R.id.btn_Loan_EMI_Save)
        StandIns.waitForToast("Fill Data")
        // Cleared so that the next wait for Fill Data has to see a new toast, not the one just
        // shown.
        ShadowToast.reset()
        StandIns.click(empty, R.id.btnLoanEMISave)
        StandIns.waitForToast("Fill Data")
        // Ticking the approval box alone, with nothing looked up, gives the wallet toast.
        empty.findViewById<CheckBox>(R.id.cb_activity_loan_collection_check_for_approval).isChecked = true
        StandIns.waitForToast("Not enough wallet balance")

        val screen = lookUp("LN1001", "1100")
        StandIns.click(screen, R.id.btnEMIView)
        StandIns.idleUntil("the breakup") { screen.arrayListBreakUp?.isNotEmpty() == true }
        // Inserts a pending manual collection of 500 for LN1001 through the stored procedure after
        // the breakup is shown, so only the save meets it.
        StandIns.column("CALL USP_InsertLoanEMIManual(?, ?, ?)", "LN1001", 500, "ARR01")
        StandIns.click(screen, R.id.btnLoanEMISave)
        StandIns.waitForToast("Please approve any previous pending approval")
        // After the refused save, only the procedure's MANUAL row exists for the loan.
        assertEquals(listOf("MANUAL"), StandIns.column("SELECT source FROM loan_collection WHERE loan_code = ? AND id > 2", "LN1001"))
    }
}
