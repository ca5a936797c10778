/*
 * Base class for the end-to-end tests. Each test starts with noon on the clock, the Bluetooth scan
 * and connect permissions, and empty preferences, then calls launch() itself and drives the
 * Compose UI by visible text. Helpers wrap the usual flows (filling the login form, starting the
 * day, selling a section) and the Robolectric Bluetooth shadows, whose printer socket records
 * every byte written to it. After each test the activity is closed and Koin stopped, so the next
 * launch starts Koin afresh.
 */
package app.talvirex.gie

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.datastore.preferences.core.edit
import app.talvirex.gie.data.local.DataStoreManager
import app.talvirex.gie.data.local.dataStore
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

/**
 * Runs the app as a user would: MainActivity under Robolectric, through TalvirexApp's Koin,
 * against stubs/backend (started for the run by BackendListener).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * An empty rule starts no activity, so every test must call launch() before querying any node.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    val app: TalvirexApp get() = ApplicationProvider.getApplicationContext()
    val dataStore get() = DataStoreManager(app)
    /**
     * Null until launch(). closeApp closes whatever is held here, and relaunchProcess replaces it.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun resetDevice() {
        // Noon keeps each test within the hours the login screen accepts: LoginScreenTest shows 5
        // allowed and 23 refused. A test needing another hour calls setHourOfDay again before
        // launch().
        setHourOfDay(12)
        // Granted up front, so the settings screen's runtime request on Android 12 and later finds
        // them already given.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // The preferences DataStore lives as long as the test JVM: each test starts with none.
        runBlocking { app.dataStore.edit { it.clear() } }
    }

    @After
    fun closeApp() {
        // The finally block stops Koin even when closing the activity throws; starting Koin while
        // one is still running fails, which would break the next test.
        try {
            scenario?.close()
        } finally {
            stopKoin()
        }
    }

    /** Moves the default time zone so that the device's clock reads this hour now. */
    fun setHourOfDay(hour: Int) {
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // Gives an offset in -12..+11. Adding 36 keeps the left side of % positive, since % keeps
        // the sign of a negative dividend. For hour 23 with UTC at 20: (23-20+36)%24-12 = 3, and
        // GMT+3 reads 23. For hour 5 with UTC at 20: (5-20+36)%24-12 = 9, and 20+9 wraps to 5.
        val offset = (hour - utcHour + 36) % 24 - 12
        // Changes the JVM-wide default zone, which outlives the test; resetDevice sets noon again
        // before the next one.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+d".format(offset)))
    }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** The app's process ends and starts again: a new Koin, the same saved preferences. */
    fun relaunchProcess() {
        // The order matters: the activity closes first, Koin is stopped before onCreate starts it
        // again on the same application object, and only then does a new activity start. The
        // preferences are left as they were.
        scenario?.close()
        stopKoin()
        app.onCreate()
        launch()
    }

    /** Waits, running the main looper meanwhile, until the condition holds. */
    fun waitUntil(condition: () -> Boolean) = compose.waitUntil(10_000) {
        compose.waitForIdle()
        condition()
    }

    /**
     * Passes once any node carries the text, so several matches are fine, unlike onNodeWithText,
     * which fails unless exactly one node matches.
     */
    fun waitFor(text: String) = waitUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    fun choose(field: String, item: String) {
        // The picker's items come from the backend, hence the wait between opening the field and
        // tapping the item.
        compose.onNodeWithText(field).performClick()
        waitFor(item)
        compose.onNodeWithText(item).performClick()
    }

    fun fillLoginForm(phone: String = PHONE) {
        // performTextInput adds to whatever is already there, so call this on an empty form.
        compose.onNodeWithText("Numéro").performTextInput(phone)
        choose("Trajet", ROUTE)
        choose("Bus", BUS)
    }

    fun startDay(phone: String = PHONE) {
        fillLoginForm(phone)
        // Returns right after the tap; callers wait for what should come next, such as the
        // driver's name, an error or the end-day label.
        compose.onNodeWithText("Commencer la journée").performClick()
    }

    /** Taps a section on the home screen once it has loaded (the grid is disabled while loading). */
    fun sell(section: String) {
        waitFor("Terminer la journée")
        compose.onNodeWithText(section).performClick()
    }

    /** A Bluetooth printer paired with the device, Bluetooth on. */
    fun pairedPrinter(): BluetoothDevice {
        val printer = ShadowBluetoothDevice.newInstance(PRINTER_ADDRESS)
        shadowOf(printer).setName(PRINTER_NAME)
        // setBondedDevices replaces the adapter's bonded set, so this printer is the only paired
        // device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).apply {
            setEnabled(true)
            setBondedDevices(setOf(printer))
        }
        return printer
    }

    /** Starts the day with a paired printer saved earlier, which the app connects to at launch. */
    fun startDayWithSavedPrinter(): BluetoothDevice {
        val printer = pairedPrinter()
        runBlocking { dataStore.savePrinterAddress(printer.address) }
        launch()
        startDay()
        return printer
    }

    /** The printer's socket: the app's, as Robolectric gives one to every caller. */
    fun socketOf(printer: BluetoothDevice): BluetoothSocket = printer.createRfcommSocketToServiceRecord(SPP_UUID)

    /** Everything written to the printer's socket since the last call. */
    fun printedOn(printer: BluetoothDevice): ByteArray {
        val sink = shadowOf(socketOf(printer)).outputStreamSink
        // Reads only what is buffered now, and reading consumes it. Call it once before an action
        // to drop earlier output, as the end-of-day test does with the sale's ticket.
        return sink.readNBytes(sink.available())
    }

    companion object {
        // Known to stubs/backend.
        const val PHONE = "771234567"
        const val DRIVER = "Moussa Diop"
        const val ROUTE = "L1 : Dakar - Rufisque"
        const val BUS = "DK-1234-A"
        const val PRINTER_NAME = "Imprimante BT"
        const val PRINTER_ADDRESS = "00:11:22:33:44:55"
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
