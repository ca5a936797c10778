/*
 * Ticket section keyed by an Int route; unlike Ticket, its price is a String.
 */
package app.talvirex.gie.data.models

data class TicketSection(
    val route: Int,
    val price: String,
    val number: Int,
    val customId: String
)
