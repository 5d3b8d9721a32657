package com.gallato.benegold

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.gallato.benegold.print.ui.ScanningActivity
import com.gallato.benegold.store.GlobalStore
import com.gallato.benegold.webapi.WebApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.sql.DriverManager
import java.time.Duration
import java.util.UUID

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
    fun idleUntil(what: String, timeoutMs: Long = 60_000, done: () -> Boolean) {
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
    fun <T : Activity> follow(from: Activity, screen: Class<T>, started: Intent? = null): T {
        val intent: Intent = started ?: shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Waits until the activity starts the given screen, passing over others it starts, then starts it. */
    fun <T : Activity> awaitScreen(from: Activity, screen: Class<T>): T {
        var started: Intent? = null
        idleUntil("${screen.simpleName} to start") {
            started = started ?: generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component!!.className == screen.name }
            started != null
        }
        return follow(from, screen, started)
    }

    /** Runs the main looper for a while, then checks that the activity started no other screen. */
    fun assertNoFurtherScreen(from: Activity, forMs: Long = 5_000) {
        val end = System.currentTimeMillis() + forMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(10)
        }
        assertEquals(null, shadowOf(from).nextStartedActivity)
    }

    /** Waits until every progress dialog of the web calls has closed. */
    fun awaitResponses() = idleUntil("the web calls") { ShadowDialog.getShownDialogs().none { it.isShowing } }

    /** A printer bonded on the shadow Bluetooth adapter: the one the scan screen lists. */
    private fun printer() = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55").also { shadowOf(it).setName("Printer-1") }

    private fun bondPrinter() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(printer()))
    }

    /** Pairs the printer through the scan screen that the label opens; the label then names it. */
    fun pairPrinter(screen: Activity, labelId: Int) {
        bondPrinter()
        click(screen, labelId)
        pickPrinter(screen)
        assertEquals("Un-pair Printer-1", screen.findViewById<TextView>(labelId).text.toString())
    }

    /** Picks the printer on the scan screen that the screen opened last, and hands the result back. */
    private fun pickPrinter(screen: Activity) {
        val request = shadowOf(screen).nextStartedActivity
        val scanning = follow(screen, ScanningActivity::class.java, request)
        val list = scanning.findViewById<ListView>(R.id.lv_activity_scanning_devices)
        list.performItemClick(null, 0, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(scanning).resultCode)
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null)
    }

    /**
     * Presses the print button, pairing the printer through the scan screen that it opens when none
     * is paired, and returns what reached the printer's serial-port socket.
     */
    fun print(screen: Activity, buttonId: Int): String {
        bondPrinter()
        val socket = printer().createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        val sink = PipedInputStream(1 shl 20)
        shadowOf(socket).setOutputStream(PipedOutputStream(sink))
        click(screen, buttonId)
        if (shadowOf(screen).peekNextStartedActivity()?.component?.className == ScanningActivity::class.java.name) {
            pickPrinter(screen)
        }
        waitForToast("Order sent to printer")
        return String(sink.readNBytes(sink.available()), charset("windows-1252"))
    }
}
