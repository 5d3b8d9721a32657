/*
 * Exercises renewal collection in two forms: by a number of instalments on
 * RenewalCollectionActivity, and by a net amount on the manual screen. Helpers open each screen
 * from MainActivity and search a policy, then wait until its number appears. They enter the count
 * or amount, press view, and wait until every progress dialog has closed before the tests read the
 * computed range, total and late fines. Saves are checked by toast and by querying
 * renewal_collection rows past id 1. Printing is checked through the receipt screens and the
 * captured printer output.
 */
package com.gallato.benegold

import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gallato.benegold.activities.ArrRenewalCollectionManualActivity
import com.gallato.benegold.activities.PrintRenewalFlexiInfoActivity
import com.gallato.benegold.kotlinClass.PrintLoanInformationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Renewal collection (by instalments) and manual renewal collection (by net amount). */
@RunWith(RobolectricTestRunner::class)
class RenewalCollectionTest {

    @Before fun setUp() = StandIns.reset()

    /**
     * Every displayed value below is compared as the view's text turned into a String.
     */
    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Counts the rows of the late-fine list. The !! makes the test fail if no adapter was ever
     * set.
     */
    private fun lateFineRows(screen: Activity) =
        screen.findViewById<RecyclerView>(R.id.rv_activity_renewal_collection_loan_emi_late_fine).adapter!!.itemCount

    /**
     * Returns straight after the search click. Callers wait for the policy themselves, and some
     * expect only a toast.
     */
    private fun lookUp(code: String): RenewalCollectionActivity {
        val screen = StandIns.openFromMain(R.id.btn_activity_main_renewal_collection, RenewalCollectionActivity::class.java)
        screen.findViewById<EditText>(R.id.txtSearchPolicy).setText(code)
        StandIns.click(screen, R.id.btnSearchPolicy)
        return screen
    }

    private fun instalments(screen: RenewalCollectionActivity, count: String) {
        // Typing waits until the policy has loaded, and awaitResponses then holds until every
        // dialog of the view request has closed.
        StandIns.idleUntil("the policy") { text(screen, R.id.txtRenPolicyNumber).isNotEmpty() }
        screen.findViewById<EditText>(R.id.txtRenInstNo).setText(count)
        StandIns.click(screen, R.id.btnRenView)
        StandIns.awaitResponses()
    }

    @Test fun instalmentsGiveNetAmountRangeAndFinesAndAreSaved() {
        val screen = lookUp("PL1001")
        instalments(screen, "3")
        assertEquals("Chandra Sen", text(screen, R.id.txtRenPolicyHolderName))
        assertEquals("Yes", text(screen, R.id.tv_activity_renewal_collection_late_fine_applicable))
        // Three instalments numbered 3 to 5 total 1500.0, so 500 each; the 30.0 fine is spread
        // over the 2 listed rows.
        assertEquals("1500.0", text(screen, R.id.txtRenTotalAmount))
        assertEquals("3", text(screen, R.id.txtRenFormInstNo))
        assertEquals("5", text(screen, R.id.txtRenToInstNo))
        assertEquals("30.0", text(screen, R.id.tv_activity_renewal_collection_total_late_fine))
        assertEquals(2, lateFineRows(screen))

        // This box decides the fine. Ticked, the saved row holds late_fine 30.00, while
        // anUntickedLateFineIsNotPaid leaves it clear and gets 0.00.
        screen.findViewById<CheckBox>(R.id.cb_activity_arranger_renewal_collection).isChecked = true
        StandIns.click(screen, R.id.btnRenewalSave)
        StandIns.waitForToast("Successfully Saved.")
        // Only rows past id 1 are read, so the list holds just this save: from 3, to 5, amount
        // 1500.00, fine 30.00, approved 0.
        assertEquals(listOf("3 5 1500.00 30.00 0"), StandIns.column(
            "SELECT CONCAT(from_inst, ' ', to_inst, ' ', amount, ' ', late_fine, ' ', approved) FROM renewal_collection WHERE id > 1"))
        // the save reopens the screen once; the SMS gateway's failure leaves it be
        StandIns.awaitScreen(screen, RenewalCollectionActivity::class.java)
        // Runs five seconds of looper time and then checks that no second screen was started.
        StandIns.assertNoFurtherScreen(screen)

        // A fresh lookup of the same policy now meets the unapproved save and is expected to warn
        // about it.
        lookUp("PL1001")
        StandIns.waitForToast("Please check for any pending approval")
    }

    @Test fun anUntickedLateFineIsNotPaid() {
        val screen = lookUp("PL1001")
        instalments(screen, "1")
        StandIns.click(screen, R.id.btnRenewalSave)
        StandIns.waitForToast("Successfully Saved.")
        assertEquals(listOf("0.00"), StandIns.column("SELECT late_fine FROM renewal_collection WHERE id > 1"))
    }

    @Test fun aPolicyWithoutLateFineShowsNone() {
        // PL1002 has no late fine, so the fine section is GONE, and 2 instalments total 2000.0,
        // 1000 each.
        val screen = lookUp("PL1002")
        instalments(screen, "2")
        assertEquals("No", text(screen, R.id.tv_activity_renewal_collection_late_fine_applicable))
        assertEquals(View.GONE, screen.findViewById<LinearLayout>(R.id.ll_activity_renewal_collection_late_fine_root).visibility)
        assertEquals("2000.0", text(screen, R.id.txtRenTotalAmount))
    }

    @Test fun aRenewalPendingApprovalBlocksTheNextOneAndEmptyOrUnknownCodesFail() {
        // Both screens load the policy before either one saves. So it is the second save, not its
        // lookup, that must find the pending renewal.
        val first = lookUp("PL1002")
        instalments(first, "1")
        val second = lookUp("PL1002")
        instalments(second, "1")
        StandIns.click(first, R.id.btnRenewalSave)
        StandIns.waitForToast("Successfully Saved.")
        StandIns.click(second, R.id.btnRenewalSave)
        StandIns.waitForToast("Please approve the previous pending approval")
        // A single space counts as an empty code, while the unknown PL9999 gets the generic error
        // toast.
        lookUp(" ")
        StandIns.waitForToast("Policy Code Required.")
        lookUp("PL9999")
        StandIns.waitForToast("Error Occurred")
    }

    @Test fun printedRenewalReceiptCarriesTheCollection() {
        val screen = lookUp("PL1001")
        // Pairing and the receipt box are set before the instalments are viewed. The receipt for 2
        // instalments of PL1001 is expected to show 2000.0 as total balance.
        screen.findViewById<CheckBox>(R.id.cv_activity_renewal_collection_print_receipt).isChecked = true
        StandIns.pairPrinter(screen, R.id.tv_activity_print_loan_information_activity_total_balance_unpair)
        instalments(screen, "2")
        StandIns.click(screen, R.id.btnRenewalSave)
        val receipt = StandIns.awaitScreen(screen, PrintLoanInformationActivity::class.java)
        assertEquals("PL1001", text(receipt, R.id.tv_activity_print_loan_information_activity_accode))
        assertEquals("2000.0", text(receipt, R.id.tv_activity_print_loan_information_activity_total_balance))
        val printed = StandIns.print(receipt, R.id.btn_activity_print_loan_information_activity_print)
        assertTrue(printed, printed.contains("INVESTMENT RECEIPT"))
    }

    /**
     * Does the work of lookUp and instalments in one step, but types an amount into the total
     * field and leaves the screen to work out the range. It returns once the view's dialogs have
     * closed.
     */
    private fun manual(code: String, netAmount: String): ArrRenewalCollectionManualActivity {
        val screen = StandIns.openFromMain(R.id.btn_activity_main_manual_renewal_collection, ArrRenewalCollectionManualActivity::class.java)
        screen.findViewById<EditText>(R.id.txtSearchPolicy).setText(code)
        StandIns.click(screen, R.id.btnSearchPolicy)
        StandIns.idleUntil("the policy") { text(screen, R.id.txtRenPolicyNumber).isNotEmpty() }
        screen.findViewById<EditText>(R.id.txtRenTotalAmount).setText(netAmount)
        StandIns.click(screen, R.id.btnRenView)
        StandIns.awaitResponses()
        return screen
    }

    @Test fun manualNetAmountGivesRangeAndFinesAndIsSavedOnline() {
        val screen = manual("PL1001", "1200")
        // On PL1001, 1200 is expected to cover instalments 3 to 4, with the same 30.0 fine over 2
        // rows as the instalment screen shows.
        assertEquals("3", text(screen, R.id.txtRenFormInstNo))
        assertEquals("4", text(screen, R.id.txtRenToInstNo))
        assertEquals("30.0", text(screen, R.id.tv_activity_renewal_collection_total_late_fine))
        assertEquals(2, lateFineRows(screen))
        StandIns.click(screen, R.id.btnRenewalSave)
        StandIns.waitForToast("Success")
        // The saved row records the typed 1200 as 1200.00 and its source as MANUAL.
        assertEquals(listOf("3 4 1200.00 MANUAL"), StandIns.column(
            "SELECT CONCAT(from_inst, ' ', to_inst, ' ', amount, ' ', source) FROM renewal_collection WHERE id > 1"))
        // the save reloads the screen once; the SMS gateway's failure, whose arguments are null, leaves it be
        StandIns.awaitScreen(screen, ArrRenewalCollectionManualActivity::class.java)
        StandIns.assertNoFurtherScreen(screen)
    }

    @Test fun manualSaveTakesTheTypedCodeAndADecimalAmount() {
        val screen = manual("PL1001", "1200")
        // After viewing PL1001, the code and amount are changed without pressing view again. The
        // saved row takes the edited code, and stores 2000.5 to two places as 2000.50.
        screen.findViewById<EditText>(R.id.txtSearchPolicy).setText("PL1002")
        screen.findViewById<EditText>(R.id.txtRenTotalAmount).setText("2000.5")
        StandIns.click(screen, R.id.btnRenewalSave)
        StandIns.waitForToast("Success")
        assertEquals(listOf("PL1002 2000.50"), StandIns.column(
            "SELECT CONCAT(policy_code, ' ', amount) FROM renewal_collection WHERE id > 1"))
    }

    @Test fun manualEmptyFieldsAreRefused() {
        val screen = StandIns.openFromMain(R.id.btn_activity_main_manual_renewal_collection, ArrRenewalCollectionManualActivity::class.java)
        // No policy is searched. An empty search and an empty save each raise a toast, and ticking
        // the approval box alone raises the wallet toast without any click.
        StandIns.click(screen, R.id.btnSearchPolicy)
        StandIns.waitForToast("Policy Code Required.")
        StandIns.click(screen, R.id.btnRenewalSave)
        StandIns.waitForToast("Please Fill Data")
        screen.findViewById<CheckBox>(R.id.cb_activity_renewal_collection_check_for_approval).isChecked = true
        StandIns.waitForToast("Not enough wallet balance")
    }

    @Test fun manualRenewalPrintsAFlexibleReceipt() {
        // With 2000 on PL1002, the flexible receipt is expected to show 2 instalments and a total
        // balance of 2000.0.
        val screen = manual("PL1002", "2000")
        screen.findViewById<CheckBox>(R.id.cv_activity_renewal_collection_print_receipt).isChecked = true
        StandIns.pairPrinter(screen, R.id.tv_activity_print_loan_information_activity_total_balance_unpair)
        StandIns.click(screen, R.id.btnRenewalSave)
        val receipt = StandIns.awaitScreen(screen, PrintRenewalFlexiInfoActivity::class.java)
        assertEquals("2", text(receipt, R.id.tv_activity_print_loan_information_activity_no_of_emi))
        val printed = StandIns.print(receipt, R.id.btn_activity_print_loan_information_activity_print)
        assertTrue(printed, printed.contains("Ac Code : PL1002"))
        assertTrue(printed, printed.contains("Total Balance : 2000.0"))
    }
}
