/*
 * Launches one screen per button. setViewReferences maps each button in the layout to the activity
 * class it opens, and bindEventHandlers gives every mapped button this same listener. onClick then
 * looks the clicked view up in that map to build the intent, so adding a screen needs only one new
 * entry in setViewReferences.
 */
package com.gallato.benegold

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.gallato.benegold.activities.ArrGroupLoanEmiCollActivity
import com.gallato.benegold.activities.ArrLoanCollectionManualActivity
import com.gallato.benegold.activities.ArrRenewalCollectionManualActivity
import com.gallato.benegold.activities.ArrangerStatementActivity
import com.gallato.benegold.activities.MemberLoginActivity

/**
 * The launcher: one button per screen. Back and up from the collection and print screens land here.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Keys are the button views themselves. View keeps the identity equals of Object, so onClick
     * finds an entry only for the exact instance stored in setViewReferences.
     */
    private val mScreens = HashMap<View, Class<*>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setViewReferences()
        bindEventHandlers()
    }

    private fun setViewReferences() {
        mScreens[findViewById<Button>(R.id.btn_activity_main_loan_collection)] = LoanCollectionActivity::class.java
        mScreens[findViewById<Button>(R.id.btn_activity_main_renewal_collection)] = RenewalCollectionActivity::class.java
        mScreens[findViewById<Button>(R.id.btn_activity_main_manual_loan_collection)] = ArrLoanCollectionManualActivity::class.java
        mScreens[findViewById<Button>(R.id.btn_activity_main_manual_renewal_collection)] = ArrRenewalCollectionManualActivity::class.java
        mScreens[findViewById<Button>(R.id.btn_activity_main_group_loan_collection)] = ArrGroupLoanEmiCollActivity::class.java
        mScreens[findViewById<Button>(R.id.btn_activity_main_statement)] = ArrangerStatementActivity::class.java
        mScreens[findViewById<Button>(R.id.btn_activity_main_member_login)] = MemberLoginActivity::class.java
    }

    private fun bindEventHandlers() {
        for (button in mScreens.keys) button.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // The fade is set after startActivity because overridePendingTransition applies to the
        // transition just started. This activity is not finished, so it stays beneath the screen
        // it opened.
        startActivity(Intent(this, mScreens[v]))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
