/*
 * A Robolectric smoke test that main-screen buttons open their screens. It also checks that the
 * statement screen's daily renewal and monthly buttons lead on to their report screens.
 */
package com.gallato.benegold

import com.gallato.benegold.activities.ArrGroupLoanEmiCollActivity
import com.gallato.benegold.activities.ArrLoanCollectionManualActivity
import com.gallato.benegold.activities.ArrRenewalCollectionManualActivity
import com.gallato.benegold.activities.ArrangerRenewalReportOfCurrentDayActivity
import com.gallato.benegold.activities.ArrangerStatementActivity
import com.gallato.benegold.activities.MemberLoginActivity
import com.gallato.benegold.activities.MonthlyCollectionReportActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Resets shared state so the test starts from the same state as the other test classes.
     */
    @Before fun setUp() = StandIns.reset()

    @Test fun everyButtonOpensItsScreen() {
        StandIns.openFromMain(R.id.btn_activity_main_loan_collection, LoanCollectionActivity::class.java)
        StandIns.openFromMain(R.id.btn_activity_main_renewal_collection, RenewalCollectionActivity::class.java)
        StandIns.openFromMain(R.id.btn_activity_main_manual_loan_collection, ArrLoanCollectionManualActivity::class.java)
        StandIns.openFromMain(R.id.btn_activity_main_manual_renewal_collection, ArrRenewalCollectionManualActivity::class.java)
        StandIns.openFromMain(R.id.btn_activity_main_group_loan_collection, ArrGroupLoanEmiCollActivity::class.java)
        StandIns.openFromMain(R.id.btn_activity_main_member_login, MemberLoginActivity::class.java)
        // The statement screen is kept so its daily renewal button can be pressed and the next
        // screen followed from it.
        val statement = StandIns.openFromMain(R.id.btn_activity_main_statement, ArrangerStatementActivity::class.java)
        StandIns.click(statement, R.id.btn_activity_arranger_statement_daily_renewal)
        StandIns.follow(statement, ArrangerRenewalReportOfCurrentDayActivity::class.java)
        // A second statement screen is opened from the main screen for the monthly report, instead
        // of reusing the first.
        val again = StandIns.openFromMain(R.id.btn_activity_main_statement, ArrangerStatementActivity::class.java)
        StandIns.click(again, R.id.btn_activity_arranger_statement_monthly)
        StandIns.follow(again, MonthlyCollectionReportActivity::class.java)
    }
}
