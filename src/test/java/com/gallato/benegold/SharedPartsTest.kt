/*
 * Covers parts used across screens: GetDataParserObject online and offline, the offline guard on
 * loan searches and saves, the row adapter for group collection details, and LanguageHelper. Going
 * offline means clearing the active network on the shadow ConnectivityManager. After that, the
 * tests expect a "No internet connection" snackbar and nothing fetched or saved.
 */
package com.gallato.benegold

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.gallato.benegold.activities.ArrLoanCollectionManualActivity
import com.gallato.benegold.adapters.AdapterGrLoanCollDetails
import com.gallato.benegold.helper.LanguageHelper
import com.gallato.benegold.model.SetGetGrLoanCollDetails
import com.gallato.benegold.others.APILinks
import com.gallato.benegold.parsers.GetDataParserObject
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SharedPartsTest {

    @Before fun setUp() = StandIns.reset()

    /**
     * A bare MainActivity serves as Context and Activity, without pressing any of its buttons.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test fun getDataParserObjectGivesTheObjectOnlineAndNullOffline() {
        val screen = main()
        var answer: JSONObject? = null
        val first = GetDataParserObject(screen, APILinks.GET_ARR_GR_LOAN_COLL, true) { answer = it }
        StandIns.idleUntil("the answer") { answer != null }
        assertEquals("Nothing to collect", answer!!.getString("stringMessage"))
        // every request goes through one queue and its threads
        assertSame(first.requestQueue, GetDataParserObject(screen, APILinks.GET_ARR_GR_LOAN_COLL, false) { }.requestQueue)

        goOffline(screen)
        var called = false
        // Offline, the callback is expected to get null at once: called is checked without running
        // the looper.
        GetDataParserObject(screen, APILinks.GET_ARR_GR_LOAN_COLL, true) { called = it == null }
        assertTrue(called)
    }

    private fun goOffline(screen: Activity) =
        shadowOf(screen.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    /**
     * Gives null when no snackbar is shown, so a missing message fails the equality check instead
     * of throwing.
     */
    private fun snackbar(screen: Activity) = screen.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()

    @Test fun offlineScreensAskAndSaveNothing() {
        val loan = StandIns.openFromMain(R.id.btn_activity_main_loan_collection, LoanCollectionActivity::class.java)
        goOffline(loan)
        loan.findViewById<EditText>(R.id.txtSearchLoan).setText("LN1001")
        StandIns.click(loan, R.id.btnSearchLoan)
        assertEquals("No internet connection", snackbar(loan))
        // Five seconds of looper time show that no late answer fills in the loan code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("", loan.findViewById<TextView>(R.id.txtLoanCode).text.toString())

        // still offline: the manual screen finds its loan through SQL, then its web save is held back
        val manual = StandIns.openFromMain(R.id.btn_activity_main_manual_loan_collection, ArrLoanCollectionManualActivity::class.java)
        manual.findViewById<EditText>(R.id.txtSearchLoan).setText("LN1002")
        StandIns.click(manual, R.id.btnSearchLoan)
        StandIns.idleUntil("the loan") { manual.findViewById<TextView>(R.id.txtLoanCode).text.isNotEmpty() }
        manual.findViewById<EditText>(R.id.txtDepositAmount).setText("1500")
        StandIns.click(manual, R.id.btn_Loan_EMI_Save)
        assertEquals("No internet connection", snackbar(manual))
        // A count of 0 for LN1002 in loan_collection confirms that the held-back save stored
        // nothing.
        assertEquals(listOf("0"), StandIns.column("SELECT COUNT(*) FROM loan_collection WHERE loan_code = ?", "LN1002"))
    }

    @Test fun groupCollectionDetailRowsShowTheirLabels() {
        val details = SetGetGrLoanCollDetails().apply {
            // Each field is bound behind its own label prefix, and the pay date is passed through
            // as given, unformatted.
            grCode = "GR01"; loanCode = "LN2001"; payDate = "20261217"; emiAmt = "1035"; currentBal = "4964.71"
        }
        val adapter = AdapterGrLoanCollDetails(main(), arrayListOf(details))
        // A plain FrameLayout serves as the parent, and view type 0 is passed.
        val holder = adapter.onCreateViewHolder(FrameLayout(main()), 0)
        adapter.onBindViewHolder(holder, 0)
        fun text(id: Int) = holder.itemView.findViewById<TextView>(id).text.toString()
        assertEquals("Gr Code - GR01", text(R.id.tv_row_gr_loan_coll_details_gr_code))
        assertEquals("Loan Code - LN2001", text(R.id.tv_row_gr_loan_coll_details_loan_code))
        assertEquals("Pay Date - 20261217", text(R.id.tv_row_gr_loan_coll_details_pay_date))
        assertEquals("EMI Rs. 1035", text(R.id.tv_row_gr_loan_coll_details_emi_amt))
        assertEquals("Current Bal Rs. 4964.71", text(R.id.tv_row_gr_loan_coll_details_curr_bal))
        assertEquals(1, adapter.itemCount)
    }

    @Test fun setAppLocaleSetsTheActivitysLocale() {
        val screen = main()
        // Only this activity's own resources are checked for the "bn" locale afterwards.
        LanguageHelper.setAppLocale("bn", screen)
        assertEquals("bn", screen.resources.configuration.locales[0].language)
    }
}
