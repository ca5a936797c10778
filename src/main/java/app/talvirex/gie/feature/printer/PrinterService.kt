/*
 * Declares the printer contract the implementations share: init takes a Context, connect and
 * disconnect suspend, and the two print calls are synchronous; address, route and sectionCounts
 * have defaults.
 */
package app.talvirex.gie.feature.printer

import android.content.Context
import app.talvirex.gie.data.models.Driver
import app.talvirex.gie.data.models.Route
import app.talvirex.gie.data.models.Ticket
import app.talvirex.gie.data.models.TicketSection

interface PrinterService {
    fun init(context: Context)
    suspend fun connect(address: String? = null)
    suspend fun disconnect()
    fun printTicket(ticket: Ticket, section: TicketSection, route: Route? = null)
    fun printDailyReport(driver: Driver, totalSales: Double, ticketCount: Int, sectionCounts: Map<String, Int> = emptyMap())
}
