/*
 * Sends receipts to an ESC/POS printer over a Bluetooth RFCOMM socket. init stores the Context,
 * connect opens the socket on the IO dispatcher and keeps its output stream, and the two print
 * methods write command bytes and UTF-8 text straight into that stream. disconnect closes the
 * stream and socket and clears them. The socket and stream fields are the shared connection state,
 * and a null stream makes each print call return without output. Errors in connect, disconnect and
 * printing are logged or printed rather than thrown to the caller.
 */
package app.talvirex.gie.feature.printer

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import app.talvirex.gie.data.models.Driver
import app.talvirex.gie.data.models.Route
import app.talvirex.gie.data.models.Ticket
import app.talvirex.gie.data.models.TicketSection
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BluetoothPrinterService : PrinterService {
    
    private var socket: BluetoothSocket? = null
    /**
     * Non-null only after a successful connect; both print methods test it to decide whether to
     * print anything.
     */
    private var outputStream: OutputStream? = null
    /**
     * Read only by connect, for the runtime permission check.
     */
    private var context: Context? = null

    companion object {
        /**
         * Service UUID passed to createRfcommSocketToServiceRecord when opening the printer
         * socket.
         */
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        
        // ESC/POS commands
        private val INIT = byteArrayOf(0x1B, 0x40) // Initialize printer
        /**
         * Alignment and style commands change the printer's mode for everything written after
         * them, which is why the print methods switch style back explicitly, for example
         * TEXT_NORMAL after TEXT_BIG.
         */
        private val ALIGN_LEFT = byteArrayOf(0x1B, 0x61, 0x00)
        private val ALIGN_CENTER = byteArrayOf(0x1B, 0x61, 0x01)
        private val ALIGN_RIGHT = byteArrayOf(0x1B, 0x61, 0x02)
        private val TEXT_NORMAL = byteArrayOf(0x1B, 0x21, 0x00)
        private val TEXT_BOLD = byteArrayOf(0x1B, 0x21, 0x08)
        private val TEXT_BIG = byteArrayOf(0x1B, 0x21, 0x10)
        private val FEED_LINE = byteArrayOf(0x0A)
    }

    /**
     * Must be called before connect on Android 12 and later, where connect dereferences the stored
     * Context with !!; without it the resulting exception is caught and logged as a connection
     * failure.
     */
    override fun init(context: Context) {
        this.context = context
    }

    // Connects to the device with the given address 
    override suspend fun connect(address: String?) {
        // A null address logs and returns without touching any existing socket, so an earlier
        // connection stays open.
        if (address == null) {
            Log.e("BluetoothPrinter", "Address required for Bluetooth connection")
            return
        }

        try {
            // No adapter means the device has no Bluetooth; the method returns with the connection
            // fields unchanged.
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bluetoothAdapter == null) {
                Log.e("BluetoothPrinter", "Bluetooth not supported")
                return
            }

            // Check permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 the BLUETOOTH_CONNECT runtime permission is required; without it
                // connect logs and returns instead of trying the socket.
                if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("BluetoothPrinter", "Bluetooth Connect Permission missing")
                    return
                }
            }

            // Device lookup, socket creation and the blocking connect run on the IO dispatcher;
            // outputStream is assigned only after connect returns.
            withContext(Dispatchers.IO) {
                val device: BluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
                socket?.connect()
                outputStream = socket?.outputStream
            }
            Log.d("BluetoothPrinter", "Connected to $address")

        } catch (e: Exception) {
            // Any failure, including an invalid address rejected by getRemoteDevice, is logged and
            // then disconnect releases whatever socket had been created.
            Log.e("BluetoothPrinter", "Connection failed: ${e.message}")
            disconnect()
        }
    }

    /**
     * Closes the stream before the socket and then nulls both, after which print calls do nothing
     * until the next connect.
     */
    override suspend fun disconnect() {
        withContext(Dispatchers.IO) {
            try {
                outputStream?.close()
                socket?.close()
                outputStream = null
                socket = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Both helpers write nothing when no stream is open; write errors propagate to the calling
     * print method's catch.
     */
    private fun printText(text: String) {
        outputStream?.write(text.toByteArray(Charsets.UTF_8))
    }

    private fun sendCommand(command: ByteArray) {
        outputStream?.write(command)
    }

    override fun printTicket(ticket: Ticket, section: TicketSection, route: Route?) {
        // When not connected, returns silently and nothing is printed or reported.
        if (outputStream == null) return

        try {
            val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val now = Date()

            // Init
            sendCommand(INIT)
            
            // Header
            sendCommand(ALIGN_CENTER)
            // Bold stays active after the header and, when route is null, also for the first
            // separator, since TEXT_NORMAL is only sent inside the route branch.
            sendCommand(TEXT_BOLD)
            printText("GIE TALVIREX\n")
            
            // Route
            if (route != null) {
                sendCommand(TEXT_NORMAL)
                printText("${route.pointA} - ${route.pointB}\n")
            }

            printText("------------------------\n")

            // Section
            sendCommand(TEXT_BIG)
            // The price string is parsed and truncated to a whole amount, so "150.75" prints as
            // 150 and "200.0" as 200; a value that does not parse is printed unchanged.
            val priceDisplay = section.price.toDoubleOrNull()?.toInt()?.toString() ?: section.price
            printText("Section ${section.number} - $priceDisplay FCFA\n")
            
            sendCommand(TEXT_NORMAL)
            printText("------------------------\n")

            // Details
            sendCommand(ALIGN_LEFT)
            // Date and time come from the device clock at print time, not from the ticket,
            // formatted with the default locale.
            printText("Date: ${dateFormat.format(now)} - ${timeFormat.format(now)}\n")
            printText("ID: ${ticket.customId}\n")

            // Feed
            sendCommand(FEED_LINE)
            sendCommand(FEED_LINE)
            sendCommand(FEED_LINE)

        } catch (e: Exception) {
            // Write errors are printed and swallowed; printing stops at the failing write and
            // whatever was already sent stays on paper.
            e.printStackTrace()
        }
    }

    /**
     * sectionCounts entries print in the map's iteration order, one "name: count" line each.
     */
    override fun printDailyReport(driver: Driver, totalSales: Double, ticketCount: Int, sectionCounts: Map<String, Int>) {
        if (outputStream == null) return

        try {
            val now = Date()
            val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

            sendCommand(INIT)
            sendCommand(ALIGN_CENTER)
            sendCommand(TEXT_BOLD)
            printText("BILAN JOURNALIER\n")
            printText("GIE TALVIREX\n")
            printText("--------------------------------\n")
            
            sendCommand(ALIGN_LEFT)
            sendCommand(TEXT_NORMAL)
            printText("Date: ${dateFormat.format(now)}\n")
            printText("Heure: ${timeFormat.format(now)}\n")
            printText("Chauffeur: ${driver.name}\n")
            printText("ID: ${driver.customId}\n")
            printText("--------------------------------\n")

            // An empty map skips both the section lines and their separator.
            if (sectionCounts.isNotEmpty()) {
                sectionCounts.forEach { (section, count) ->
                    printText("$section: $count\n")
                }
                printText("--------------------------------\n")
            }

            sendCommand(TEXT_BOLD)
            printText("TICKETS VENDUS: $ticketCount\n")

            // toInt truncates toward zero, so 12500.9 prints as 12500 FCFA.
            val sales = totalSales.toInt().toString()
            printText("TOTAL: $sales FCFA\n")
            sendCommand(TEXT_NORMAL)
            printText("--------------------------------\n")
            printText("Fin de service\n")
            
            sendCommand(FEED_LINE)
            sendCommand(FEED_LINE)
            sendCommand(FEED_LINE)
            sendCommand(FEED_LINE)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
