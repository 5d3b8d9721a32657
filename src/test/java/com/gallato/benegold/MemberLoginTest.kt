package com.gallato.benegold

import android.content.Context
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.gallato.benegold.activities.MemberDashboardActivity
import com.gallato.benegold.activities.MemberLoginActivity
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MemberLoginTest {

    @Before fun setUp() = StandIns.reset()

    /**
     * Returns the login screen straight after the click, without waiting, so each caller picks
     * what to await. The remember box is set on every call, false by default, so each login starts
     * from a known state.
     */
    private fun login(user: String, password: String, remember: Boolean = false): MemberLoginActivity {
        val screen = StandIns.openFromMain(R.id.btn_activity_main_member_login, MemberLoginActivity::class.java)
        screen.findViewById<TextInputEditText>(R.id.tie_activity_member_login_username).setText(user)
        screen.findViewById<TextInputEditText>(R.id.tie_activity_member_login_password).setText(password)
        screen.findViewById<CheckBox>(R.id.cb_activity_member_login_remember_me).isChecked = remember
        StandIns.click(screen, R.id.btn_activity_customer_login)
        return screen
    }

    /**
     * Reads one string from the "MemberLogin" preference file with a null default. An assert on ""
     * therefore shows that the key was written empty, not left out.
     */
    private fun preference(key: String) = RuntimeEnvironment.getApplication()
        .getSharedPreferences("MemberLogin", Context.MODE_PRIVATE).getString(key, null)

    @Test fun aRightPairOpensTheDashboardAndIsRemembered() {
        // awaitScreen passes over any other screens the login starts until the dashboard appears,
        // or fails after 60 seconds. The dashboard must show the same code that was typed.
        val dashboard = StandIns.awaitScreen(login("M001", "asha123", remember = true), MemberDashboardActivity::class.java)
        assertEquals("M001", dashboard.findViewById<TextView>(R.id.tv_activity_member_dashboard_member_code).text.toString())
        assertEquals("TRUE", preference("REMEMBER"))
        assertEquals("M001", preference("MEMBERCODE"))
        // the password itself is not kept
        assertEquals("", preference("MEMBERPASSWORD"))
    }

    /**
     * Unticked, REMEMBER is "FALSE" and MEMBERCODE is written empty, yet the code is still stored
     * under MEMBERCODEFORMPIN. Only the dashboard start is awaited; its contents are not checked
     * here.
     */
    @Test fun withoutRememberMeOnlyThePinCodeIsKept() {
        StandIns.awaitScreen(login("M002", "bimal123"), MemberDashboardActivity::class.java)
        assertEquals("FALSE", preference("REMEMBER"))
        assertEquals("", preference("MEMBERCODE"))
        assertEquals("M002", preference("MEMBERCODEFORMPIN"))
    }

    @Test fun leavingDuringTheWaitEndsTheLogin() {
        // Builds the screen directly instead of through MainActivity, so the controller is at hand
        // to drive it through pause, stop and destroy.
        val screen = Robolectric.buildActivity(MemberLoginActivity::class.java).setup()
        screen.get().findViewById<TextInputEditText>(R.id.tie_activity_member_login_username).setText("M001")
        screen.get().findViewById<TextInputEditText>(R.id.tie_activity_member_login_password).setText("asha123")
        StandIns.click(screen.get(), R.id.btn_activity_customer_login)
        // The screen is destroyed right after the click, before the looper has run the answer, so
        // any dashboard start would have to come from a step that outlives the screen.
        screen.pause().stop().destroy()
        // Four seconds of looper time let delayed steps run before the check that no activity was
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(null, shadowOf(screen.get()).nextStartedActivity)
    }

    @Test fun aWrongPairShowsTheAlert() {
        login("M001", "wrong")
        // login returns at once, so the alert is polled for until the latest dialog is an
        // AlertDialog.
        StandIns.idleUntil("the alert") { ShadowDialog.getLatestDialog() is AlertDialog }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Invalid Username or Password", alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test fun emptyFieldsShowTheirErrors() {
        // Each call to login opens a fresh screen. The second call passes a single space as the
        // password, so a blank-only password is expected to raise the same error as an empty one.
        val screen = login("", "x")
        assertEquals("Enter username", screen.findViewById<TextInputEditText>(R.id.tie_activity_member_login_username).error)
        val again = login("M001", " ")
        assertEquals("Enter password", again.findViewById<TextInputEditText>(R.id.tie_activity_member_login_password).error)
    }

    @Test fun aStoredBengaliLanguageGivesBengaliHints() {
        // commit writes synchronously, so the stored language is in place before the screen is
        // opened. The expected hint and box text are compared as raw escapes.
        RuntimeEnvironment.getApplication().getSharedPreferences("LANGUAGE_BENGALI", Context.MODE_PRIVATE)
            .edit().putString("LANGUAGE", "BENGALI").commit()
        val screen = StandIns.openFromMain(R.id.btn_activity_main_member_login, MemberLoginActivity::class.java)
        assertEquals("\u09aa\u09be\u09b8\u0993\u09af\u09bc\u09be\u09b0\u09cd\u09a1",
            screen.findViewById<TextInputEditText>(R.id.tie_activity_member_login_password).hint.toString())
        assertEquals("\u09ae\u09a8\u09c7 \u09b0\u09be\u0996\u09cb",
            screen.findViewById<CheckBox>(R.id.cb_activity_member_login_remember_me).text.toString())
    }
}
