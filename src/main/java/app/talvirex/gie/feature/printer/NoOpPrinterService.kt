/*
 * Implements each PrinterService call by writing a debug log line and sending nothing to any
 * device; connect and disconnect keep no state, so calls may come in any order. The daily report
 * also logs one line per sectionCounts entry, and an empty map adds none.
 */
package app.talvirex.gie.feature.printer

import android.content.Context
import android.util.Log
import app.talvirex.gie.data.models.Driver
import app.talvirex.gie.data.models.Route
import app.talvirex.gie.data.models.Ticket
import app.talvirex.gie.data.models.TicketSection

class NoOpPrinterService : PrinterService {
    override fun init(context: Context) {
        Log.d("NoOpPrinterService", "init called")
    }

    override suspend fun connect(address: String?) {
        Log.d("NoOpPrinterService", "connect called with address: $address")
    }

    override suspend fun disconnect() {
        Log.d("NoOpPrinterService", "disconnect called")
    }

    override fun printTicket(ticket: Ticket, section: TicketSection, route: Route?) {
        // Logs only the ticket ID and section number; the route is ignored.
        Log.d("NoOpPrinterService", "printTicket called: ${ticket.customId}, section: ${section.number}")
    }

    override fun printDailyReport(driver: Driver, totalSales: Double, ticketCount: Int, sectionCounts: Map<String, Int>) {
        Log.d("NoOpPrinterService", "printDailyReport called: Sales=$totalSales, Count=$ticketCount")
        sectionCounts.forEach { (section, count) ->
            Log.d("NoOpPrinterService", "Section breakdown: $section -> $count")
        }
    }
}
