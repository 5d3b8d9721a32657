/*
 * Robolectric tests of the group loan EMI collection screen, opened from the main screen and
 * driven through StandIns. Each test searches group GR01, types instalment counts into the loan
 * rows, presses check-total for a pay mode and may submit. It then checks the total shown, the
 * database rows, the savings balances and the receipt. The assertions show three rows in order:
 * LN2001 at 1035 an instalment, LN2002 at 541, and a paid-off LN2003.
 */
package com.gallato.benegold

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallato.benegold.activities.ArrGroupLoanEmiCollActivity
import com.gallato.benegold.bean.TempPrintGrLoan
import com.gallato.benegold.kotlinClass.PrintGrLoanCollActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupLoanCollectionTest {

    /**
     * Resets shared state before each test, so saved rows and balances from one test don't reach
     * the next.
     */
    @Before fun setUp() = StandIns.reset()

    private fun group(): ArrGroupLoanEmiCollActivity {
        val screen = StandIns.openFromMain(R.id.btn_activity_main_group_loan_collection, ArrGroupLoanEmiCollActivity::class.java)
        screen.findViewById<EditText>(R.id.et_activity_arr_gr_loan_emi_coll_group_code).setText("GR01")
        StandIns.click(screen, R.id.btn_activity_arr_gr_loan_emi_coll_gr_code_search)
        StandIns.awaitResponses()
        return screen
    }

    /**
     * Robolectric lays nothing out on its own, so the list is measured and given a 1000 by 4000
     * frame. Only laid-out rows have a view holder, and the !! fails the test when the row is
     * absent.
     */
    private fun row(screen: ArrGroupLoanEmiCollActivity, position: Int): View {
        val list = screen.findViewById<RecyclerView>(R.id.rv_activity_arr_gr_loan_emi_coll_gr_code_loan)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun emis(screen: ArrGroupLoanEmiCollActivity, position: Int, count: String) =
        row(screen, position).findViewById<EditText>(R.id.tv_row_arr_gr_loan_codes_info_no_of_emi).setText(count)

    /**
     * The ticked radio button sets the pay mode the check-total press uses; the wait lets its
     * request answer before the total is read.
     */
    private fun check(screen: ArrGroupLoanEmiCollActivity, payMode: Int) {
        screen.findViewById<RadioButton>(payMode).isChecked = true
        StandIns.click(screen, R.id.btn_activity_arr_gr_loan_emi_coll_gr_check_total_amt)
        StandIns.awaitResponses()
    }

    private fun totalAmount(screen: ArrGroupLoanEmiCollActivity) =
        screen.findViewById<TextView>(R.id.tv_activity_arr_gr_loan_emi_coll_total_amt).text.toString()

    @Test fun cashCollectionOfTheGroupIsSubmittedAndPrinted() {
        val screen = group()
        assertEquals("Bimal Das", row(screen, 1).findViewById<TextView>(R.id.tv_row_arr_gr_loan_codes_info_name).text.toString())
        // LN2003 is paid off: its field is fixed at 0
        assertFalse(row(screen, 2).findViewById<EditText>(R.id.tv_row_arr_gr_loan_codes_info_no_of_emi).isEnabled)
        emis(screen, 0, "2")
        emis(screen, 1, "1")
        check(screen, R.id.rb_arr_gr_loan_emi_coll_cash)
        // 2 × 1035 + 1 × 541 = 2070 + 541 = 2611.
        assertEquals("2611", totalAmount(screen))

        screen.findViewById<android.widget.CheckBox>(R.id.cb_group_loan_print).isChecked = true
        StandIns.pairPrinter(StandIns.openFromMain(R.id.btn_activity_main_loan_collection, LoanCollectionActivity::class.java),
            R.id.tv_activity_print_loan_information_activity_total_balance_unpair)
        StandIns.click(screen, R.id.btn_activity_arr_gr_loan_emi_coll_gr_final_submit)
        val receipt = StandIns.awaitScreen(screen, PrintGrLoanCollActivity::class.java)
        // One receipt line per loan with a count: holder name, deposit, two spaces, Rs. amount and
        // the code in brackets. The paid-off LN2003 gets no line.
        assertEquals("Asha Roy deposit  Rs. 2070 (LN2001)\nBimal Das deposit  Rs. 541 (LN2002)\n", TempPrintGrLoan.data)
        assertEquals("2611", TempPrintGrLoan.totalAmt)
        // loan_emi_payment gets one row per instalment paid: periods 1 and 2 for LN2001's two
        // instalments, and period 1 for LN2002.
        assertEquals(listOf("LN2001 1", "LN2001 2", "LN2002 1"), StandIns.column(
            "SELECT CONCAT(loan_code, ' ', period) FROM loan_emi_payment WHERE loan_code IN ('LN2001', 'LN2002') ORDER BY loan_code, period"))

        val printed = StandIns.print(receipt, R.id.btn_activity_print_report_print)
        assertTrue(printed, printed.contains("Group Code : GR01"))
        assertTrue(printed, printed.contains("Bimal Das deposit  Rs. 541 (LN2002)"))
        assertTrue(printed, printed.contains("Total Rs. 2611"))
    }

    @Test fun savingsPaymentIsRefusedPastABalanceAndTakenFromIt() {
        val screen = group()
        emis(screen, 0, "1")
        emis(screen, 1, "1")
        check(screen, R.id.rb_arr_gr_loan_emi_coll_sb)
        // With 1 and 1 the total would be 1035 + 541 = 1576, and the savings check refuses it,
        // leaving the final submit section hidden.
        StandIns.waitForToast("Low SB Balance")
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_activity_arr_gr_loan_emi_coll_gr_final).visibility)

        emis(screen, 0, "3")
        emis(screen, 1, "0")
        check(screen, R.id.rb_arr_gr_loan_emi_coll_sb)
        // Three instalments of LN2001 and none of LN2002: 3 × 1035 = 3105.
        assertEquals("3105", totalAmount(screen))
        StandIns.click(screen, R.id.btn_activity_arr_gr_loan_emi_coll_gr_final_submit)
        // checking again still finds the balance of 5000, not what the submit will leave
        StandIns.click(screen, R.id.btn_activity_arr_gr_loan_emi_coll_gr_check_total_amt)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_activity_arr_gr_loan_emi_coll_gr_final).visibility)
        StandIns.awaitScreen(screen, ArrGroupLoanEmiCollActivity::class.java)
        // SB001 drops from the 5000 the check read, by 3105, to 1895.00; SB002 stays at 300.00.
        assertEquals(listOf("1895.00", "300.00"), StandIns.column("SELECT balance FROM savings_account WHERE sb_code IN ('SB001', 'SB002') ORDER BY sb_code"))
    }

    @Test fun aRecycledRowServesTheLoanItShows() {
        val screen = group()
        val list = screen.findViewById<RecyclerView>(R.id.rv_activity_arr_gr_loan_emi_coll_gr_code_loan)
        // With no view cache, holders that scroll off go to the recycled pool and are rebound to
        // new positions. The one-pixel-high frame keeps a single row on screen at a time.
        list.setItemViewCacheSize(0)
        fun showOnly(position: Int) {
            list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 1)
        }
        showOnly(2)
        val paidOff = list.findViewHolderForAdapterPosition(2)!!
        showOnly(0)
        showOnly(1)
        // the row of the paid-off LN2003 now shows LN2002
        assertSame(paidOff, list.findViewHolderForAdapterPosition(1))
        val field = paidOff.itemView.findViewById<EditText>(R.id.tv_row_arr_gr_loan_codes_info_no_of_emi)
        // Binding LN2002 must turn the field back on, even though it was disabled while the holder
        // showed the paid-off loan.
        assertTrue(field.isEnabled)
        field.setText("1")
        check(screen, R.id.rb_arr_gr_loan_emi_coll_cash)
        // The typed 1 counts for LN2002 at 541, not for the loan the holder first showed.
        assertEquals("541", totalAmount(screen))
    }

    @Test fun anEmptiedEmiFieldCollectsNothingForThatLoan() {
        val screen = group()
        emis(screen, 0, "1")
        emis(screen, 1, "2")
        // Clearing the field after typing 2 must count as no instalments rather than keep the last
        // number, leaving only LN2001's 1035.
        emis(screen, 1, "")
        check(screen, R.id.rb_arr_gr_loan_emi_coll_cash)
        assertEquals("1035", totalAmount(screen))
        StandIns.click(screen, R.id.btn_activity_arr_gr_loan_emi_coll_gr_final_submit)
        StandIns.awaitScreen(screen, ArrGroupLoanEmiCollActivity::class.java)
        // The submit writes a GROUP collection only for loans with a count.
        assertEquals(listOf("LN2001"), StandIns.column("SELECT loan_code FROM loan_collection WHERE source = 'GROUP'"))
    }

    @Test fun anEmptyOrUnknownGroupCodeFindsNoLoans() {
        val screen = StandIns.openFromMain(R.id.btn_activity_main_group_loan_collection, ArrGroupLoanEmiCollActivity::class.java)
        val code = screen.findViewById<EditText>(R.id.et_activity_arr_gr_loan_emi_coll_group_code)
        StandIns.click(screen, R.id.btn_activity_arr_gr_loan_emi_coll_gr_code_search)
        assertEquals("Enter group code", code.error)
        code.setText("GR01")
        StandIns.click(screen, R.id.btn_activity_arr_gr_loan_emi_coll_gr_code_search)
        StandIns.awaitResponses()
        // Fails unless GR01 has filled the list, so the empty list checked later comes from the
        // GR99 search clearing it.
        row(screen, 0)
        code.setText("GR99")
        StandIns.click(screen, R.id.btn_activity_arr_gr_loan_emi_coll_gr_code_search)
        StandIns.waitForToast("No Data found")
        val list = screen.findViewById<RecyclerView>(R.id.rv_activity_arr_gr_loan_emi_coll_gr_code_loan)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        // After layout no child rows remain, so an unknown code empties the list rather than
        // leaving GR01's loans on screen.
        assertEquals(0, list.childCount)
    }
}
