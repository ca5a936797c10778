/*
 * Contract for the working day: startDay returns the ticket sections, the current sections and
 * driver stay readable afterward, and endDay reports success as a Boolean.
 */
package app.talvirex.gie.data.repositories

import app.talvirex.gie.data.models.Driver
import app.talvirex.gie.data.models.TicketSection
import app.talvirex.gie.data.schemas.DayEndRequest
import app.talvirex.gie.data.schemas.DayStart

interface StartDayRepository {
    suspend fun startDay(dayStart: DayStart): List<TicketSection>
    val currentTicketSections: List<TicketSection>
    val currentDriver: Driver?
    suspend fun endDay(dayEndRequest: DayEndRequest): Boolean
}
