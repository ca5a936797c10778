/*
 * Prints receipts on the built-in Sunmi printer through the vendor SDK: a passenger ticket for one
 * route section, and an end-of-day summary for a driver. `init` binds to the printer service
 * asynchronously, and the SDK callback stores or clears the service handle in one shared field.
 * Both print methods read that handle and quietly do nothing until binding has completed. Each job
 * queues its formatting and text calls in the printer buffer, then commits it as a single print.
 */
package app.talvirex.gie.feature.printer

import android.content.Context
import android.os.RemoteException
import app.talvirex.gie.data.models.Driver
import app.talvirex.gie.data.models.Route
import app.talvirex.gie.data.models.Ticket
import app.talvirex.gie.data.models.TicketSection
import com.sunmi.peripheral.printer.InnerPrinterCallback
import com.sunmi.peripheral.printer.InnerPrinterException
import com.sunmi.peripheral.printer.InnerPrinterManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SunmiPrinterService : PrinterService {

    /**
     * Holds the bound SDK service. It stays null until `onConnected` runs and goes back to null on
     * `onDisconnected`, so a non-null value means printing can be attempted.
     */
    private var sunmiPrinterService: com.sunmi.peripheral.printer.SunmiPrinterService? = null

    override fun init(context: Context) {
        // Returns early once a service is bound, so calling `init` again does not bind a second
        // time.
        if (sunmiPrinterService != null) return
        try {
            InnerPrinterManager.getInstance().bindService(context, object : InnerPrinterCallback() {
                override fun onConnected(service: com.sunmi.peripheral.printer.SunmiPrinterService) {
                    sunmiPrinterService = service
                }

                override fun onDisconnected() {
                    sunmiPrinterService = null
                }
            })
        } catch (e: InnerPrinterException) {
            e.printStackTrace()
        }
    }

    /**
     * Nothing to do here because `init` does all the binding, and the printer is addressed without
     * any device address.
     */
    override suspend fun connect(address: String?) {
        // No-op: Sunmi built-in printer is managed by its SDK
    }

    override suspend fun disconnect() {
        // No-op
    }

    override fun printTicket(ticket: Ticket, section: TicketSection, route: Route?) {
        // If no service is bound yet, the ticket is dropped without any error reaching the caller.
        val service = sunmiPrinterService ?: return

        try {
            val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            // Date and time are both formatted from this one instant, so the two values on the
            // ticket always match.
            val now = Date()

            // Enable buffer mode
            service.enterPrinterBuffer(true)
            // Runs after entering buffer mode, so the reset and all the style calls that follow
            // are queued into the same job.
            service.printerInit(null)

            // Header - GIE TALVIREX
            service.setAlignment(1, null) // Center alignment
            service.setFontSize(24f, null)
            // There is no newline here, so the route continues this line, e.g. "GIE TALVIREX | A -
            // B".
            service.printText("GIE TALVIREX | ", null)

            // Route information
            if (route != null) {
                service.setAlignment(1, null) // Center alignment
                // The smaller route text prints on the same line as the header, right after "GIE
                // TALVIREX | ".
                service.setFontSize(20f, null)
                service.printText("${route.pointA} - ${route.pointB}\n", null)
            }

            // Separator
            service.setFontSize(24f, null)
            service.printText("------------------------\n", null)

            // Section info
            service.setFontSize(28f, null)
            // Removes decimals from numeric prices and keeps any other text as it is. For example,
            // "150.0" becomes "150", "150.75" is cut to "150", and "gratuit" fails parsing, so it
            // prints unchanged.
            val priceDisplay = section.price.toDoubleOrNull()?.toInt()?.toString() ?: section.price
            service.printText("Section ${section.number} - ${priceDisplay} FCFA\n", null)

            // Separator
            service.setAlignment(1, null) // Center alignment
            service.printText("------------------------\n", null)

            // Date and time
            service.setAlignment(0, null) // Left alignment
            service.setFontSize(20f, null)
            val dateTimeStr = "Date: ${dateFormat.format(now)} - ${timeFormat.format(now)}"
            service.printText("$dateTimeStr\n", null)

            // Ticket ID
            service.printText("ID: ${ticket.customId}\n", null)

            // Feed paper, commit and exit buffer
            service.lineWrap(3, null)
            // The buffered content is printed only at this commit. A RemoteException thrown
            // earlier means nothing from this ticket is committed.
            service.commitPrinterBuffer()
            service.exitPrinterBuffer(true)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun printDailyReport(driver: Driver, totalSales: Double, ticketCount: Int, sectionCounts: Map<String, Int>) {
        // Like `printTicket`, this returns silently when the printer is not bound.
        val service = sunmiPrinterService ?: return

        try {
            val now = Date()
            val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

            // Enable buffer mode
            service.enterPrinterBuffer(true)
            service.printerInit(null)

            // Header
            service.setAlignment(1, null) // Center alignment
            service.setFontSize(24f, null)
            service.printText("BILAN JOURNALIER\n", null)
            service.printText("GIE TALVIREX\n", null)

            // Separator
            service.setFontSize(24f, null)
            service.printText("--------------------------------\n", null)

            // Date and time
            service.setAlignment(0, null) // Left alignment
            service.printText("Date: ${dateFormat.format(now)}\n", null)
            service.printText("Heure: ${timeFormat.format(now)}\n", null)

            // Driver name and ID
            service.printText("Chauffeur: ${driver.name}\n", null)
            service.printText("ID: ${driver.customId}\n", null)

            // Separator
            service.setAlignment(1, null) // Center alignment
            service.printText("--------------------------------\n", null)

            // Section counts
            if (sectionCounts.isNotEmpty()) {
                service.setAlignment(0, null) // Left alignment
                service.setFontSize(20f, null)
                // Lines are printed in the map's own iteration order, with the keys shown exactly
                // as given.
                for ((section, count) in sectionCounts) {
                    service.printText("$section: $count\n", null)
                }
                service.setAlignment(1, null) // Center alignment
                service.setFontSize(24f, null)
                service.printText("--------------------------------\n", null)
            }

            // Totals
            service.setFontSize(24f, null)
            service.printText("TICKETS VENDUS: $ticketCount\n", null)
            service.setFontSize(20f, null)
            // `toInt` truncates rather than rounds, so 1250.9 prints as "TOTAL: 1250 FCFA".
            service.printText("TOTAL: ${totalSales.toInt()} FCFA\n", null)

            // Separator
            service.setFontSize(24f, null)
            service.printText("--------------------------------\n", null)
            service.printText("Fin de service\n", null)

            // Feed paper, commit and exit buffer
            service.lineWrap(4, null)
            // As with tickets, the report prints only when this commit is reached.
            service.commitPrinterBuffer()
            service.exitPrinterBuffer(true)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }
}
