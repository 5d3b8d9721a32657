package com.gallato.benegold

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.gallato.benegold.store.GlobalStore
import com.gallato.benegold.webapi.WebApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.sql.DriverManager
import java.time.Duration

/**
 * Test helper: resets the database stand-in, starts the web API stand-in, signs the arranger in,
 * and drives screens the way a user would.
 */
object StandIns {

    fun reset() {
        WebApiServer.ensureStarted()
        Class.forName(System.getProperty("benegold.sql.driver"))
        connect().use { c ->
            var delimiter = ";"
            val statement = StringBuilder()
            for (line in File("stubs/mariadb/schema.sql").readLines()) {
                if (line.startsWith("DELIMITER ")) {
                    delimiter = line.removePrefix("DELIMITER ").trim()
                    continue
                }
                if (line.startsWith("--") && statement.isEmpty()) continue
                statement.append(line).append('\n')
                if (line.trimEnd().endsWith(delimiter)) {
                    c.createStatement().execute(statement.toString().trimEnd().removeSuffix(delimiter))
                    statement.clear()
                }
            }
        }
        GlobalStore.GlobalValue.setUserName("ARR01")
        GlobalStore.GlobalValue.setOfficeID("OF01")
    }

    fun connect() = DriverManager.getConnection(System.getProperty("benegold.sql.url"),
        System.getProperty("benegold.sql.user"), System.getProperty("benegold.sql.password"))

    /** The first column of each row of a query on the database stand-in. */
    fun column(sql: String, vararg args: Any): List<String?> = connect().use { c ->
        val statement = c.prepareStatement(sql)
        args.forEachIndexed { i, arg -> statement.setObject(i + 1, arg) }
        val rows = statement.executeQuery()
        generateSequence { if (rows.next()) rows.getString(1) else null }.toList()
    }

    /** Runs the main looper, with its clock moving on, until done() or a timeout. */
    fun idleUntil(what: String, timeoutMs: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(10)
        }
        assertTrue("timed out waiting for $what", done())
    }

    fun waitForToast(text: String) = idleUntil("toast $text") { ShadowToast.showedToast(text) }

    fun click(activity: Activity, id: Int) {
        assertTrue(activity.findViewById<View>(id).performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts MainActivity, presses one of its buttons and starts the screen it opens. */
    fun <T : Activity> openFromMain(buttonId: Int, screen: Class<T>): T =
        follow(Robolectric.buildActivity(MainActivity::class.java).setup().get().also { click(it, buttonId) }, screen)

    /** Starts the screen that from opened last, which must be of the given class. */
    fun <T : Activity> follow(from: Activity, screen: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Waits until the activity starts another screen, then starts that one. */
    fun <T : Activity> awaitScreen(from: Activity, screen: Class<T>): T {
        idleUntil("${screen.simpleName} to start") { shadowOf(from).peekNextStartedActivity() != null }
        return follow(from, screen)
    }
}
