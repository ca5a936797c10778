/*
 * Creates a ticket through TicketService and converts the result with toTicket; a null service
 * result passes through as null.
 */
package app.talvirex.gie.data.repositories

import app.talvirex.gie.data.models.Ticket
import app.talvirex.gie.data.schemas.TicketRequest
import app.talvirex.gie.data.services.TicketService
import app.talvirex.gie.data.utils.toTicket

class TicketRepositoryImpl(private val ticketService: TicketService) : TicketRepository {
    override suspend fun createTicket(ticketRequest: TicketRequest): Ticket? {
        return ticketService.createTicket(ticketRequest)?.toTicket()
    }
}
