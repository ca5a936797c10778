/*
 * Immutable state holder for route, bus and ticket-section lists, the driver and selected route,
 * sales totals and loading and error flags.
 */
package app.talvirex.gie.data.view_models.login

import app.talvirex.gie.data.models.Bus
import app.talvirex.gie.data.models.Driver
import app.talvirex.gie.data.models.Route
import app.talvirex.gie.data.models.TicketSection

/**
 * Every field has a default, so LoginUIState() is empty, idle and error-free.
 */
data class LoginUIState(
    val routes: List<Route> = emptyList(),
    val buses: List<Bus> = emptyList(),
    val ticketSections: List<TicketSection> = emptyList(),
    val driver: Driver? = null,
    val selectedRoute: Route? = null,
    val totalSales: Double = 0.0,
    val ticketCount: Int = 0,
    val loading: Boolean = false,
    val isDayStarted: Boolean = false,
    val error: String? = null
)
