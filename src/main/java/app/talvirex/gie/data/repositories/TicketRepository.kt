/*
 * Contract for creating a ticket; returns null when no ticket results.
 */
package app.talvirex.gie.data.repositories

import app.talvirex.gie.data.models.Ticket
import app.talvirex.gie.data.schemas.TicketRequest

interface TicketRepository {
    suspend fun createTicket(ticketRequest: TicketRequest): Ticket?
}
