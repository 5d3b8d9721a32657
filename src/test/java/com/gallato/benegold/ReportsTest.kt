/*
 * Checks the arranger's daily renewal report and monthly collection report. Rows are seeded by
 * calling the USP_InsertPolicyManual and USP_InsertLoanEMIManual procedures through column, whose
 * returned rows are ignored. Each report is reached from the statement screen, which is opened
 * from MainActivity. The tests compare list sizes, totals and the date with what was seeded, then
 * follow to the print screen and search the printed text.
 */
package com.gallato.benegold

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallato.benegold.activities.ArrangerRenewalReportOfCurrentDayActivity
import com.gallato.benegold.activities.ArrangerStatementActivity
import com.gallato.benegold.activities.MonthlyCollectionReportActivity
import com.gallato.benegold.kotlinClass.PrintDailyCollectionActivity
import com.gallato.benegold.kotlinClass.PrintReportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The day's renewal report and the month's collection report, each printed. */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {

    @Before fun setUp() = StandIns.reset()

    /**
     * Opens the statement screen, presses the report button and starts the screen that it opened.
     * It returns only after the web calls' dialogs have closed, so lists and totals are already
     * loaded.
     */
    private fun <T : Activity> report(button: Int, screen: Class<T>): T {
        val statement = StandIns.openFromMain(R.id.btn_activity_main_statement, ArrangerStatementActivity::class.java)
        StandIns.click(statement, button)
        return StandIns.follow(statement, screen).also { StandIns.awaitResponses() }
    }

    @Test fun dailyReportListsAndPrintsEveryRenewalOfTheDay() {
        // Five renewals are seeded for ARR01, the arranger that reset signs in, plus one for ARR02
        // on the next line.
        for (amount in listOf(1000, 2000, 3000, 4000, 5000)) {
            StandIns.column("CALL USP_InsertPolicyManual(?, ?, ?)", "PL1002", amount, "ARR01")
        }
        StandIns.column("CALL USP_InsertPolicyManual(?, ?, ?)", "PL1001", 500, "ARR02")
        val screen = report(R.id.btn_activity_arranger_statement_daily_renewal, ArrangerRenewalReportOfCurrentDayActivity::class.java)
        // Five rows are expected, so the ARR02 renewal of 500 is left out.
        assertEquals(5, screen.findViewById<RecyclerView>(R.id.rv_activity_arranger_loan_report_of_current_day_report).adapter!!.itemCount)

        StandIns.click(screen, R.id.btn_activity_arranger_loan_report_of_current_day_print)
        val print = StandIns.follow(screen, PrintDailyCollectionActivity::class.java)
        // no printer is paired yet: the print button pairs one and prints
        val printed = StandIns.print(print, R.id.btn_activity_print_report_print)
        assertTrue(printed, printed.contains("RENEWAL REPORT"))
        for (amount in listOf("1000.0", "2000.0", "3000.0", "4000.0", "5000.0")) {
            // Each printed line joins the policy, its amount as a decimal and the holder's name,
            // separated by two spaces.
            assertTrue(printed, printed.contains("PL1002  $amount  Dipa Pal"))
        }
    }

    @Test fun anEmptyDayHasNothingToPrint() {
        val screen = report(R.id.btn_activity_arranger_statement_daily_renewal, ArrangerRenewalReportOfCurrentDayActivity::class.java)
        // With nothing seeded, pressing print is expected to raise the toast.
        StandIns.click(screen, R.id.btn_activity_arranger_loan_report_of_current_day_print)
        StandIns.waitForToast("Nothing to print")
    }

    @Test fun monthlyReportShowsAndPrintsTheMonthsTotals() {
        // One loan EMI of 1100 and one policy of 2000, both for ARR01, give a count of 1 and a
        // matching total in each section. The pygmy fields hold the policy figures.
        StandIns.column("CALL USP_InsertLoanEMIManual(?, ?, ?)", "LN1002", 1100, "ARR01")
        StandIns.column("CALL USP_InsertPolicyManual(?, ?, ?)", "PL1002", 2000, "ARR01")
        val screen = report(R.id.btn_activity_arranger_statement_monthly, MonthlyCollectionReportActivity::class.java)
        assertEquals("1", screen.findViewById<TextView>(R.id.tv_activity_monthly_report_total_transaction_loan).text.toString())
        assertEquals("1100.0", screen.findViewById<TextView>(R.id.tv_activity_monthly_report_total_collection_loan).text.toString())
        assertEquals("1", screen.findViewById<TextView>(R.id.tv_activity_monthly_report_total_transaction_pygmy).text.toString())
        assertEquals("2000.0", screen.findViewById<TextView>(R.id.tv_activity_monthly_report_total_collection_pygmy).text.toString())
        // Today's date is taken from the database as dd/mm/yyyy, so the check follows the database
        // clock rather than the JVM clock.
        val today = StandIns.column("SELECT DATE_FORMAT(CURDATE(), '%d/%m/%Y')").single()
        assertEquals(today, screen.findViewById<TextView>(R.id.tv_activity_monthly_report_date).text.toString())

        StandIns.click(screen, R.id.btn_activity_monthly_report_print)
        val print = StandIns.follow(screen, PrintReportActivity::class.java)
        val printed = StandIns.print(print, R.id.btn_activity_print_report_print)
        // Both totals print under the same label text, once per section.
        assertTrue(printed, printed.contains("LOAN COLLECTION"))
        assertTrue(printed, printed.contains("Total collection : 1100.0"))
        assertTrue(printed, printed.contains("Total collection : 2000.0"))
    }
}
