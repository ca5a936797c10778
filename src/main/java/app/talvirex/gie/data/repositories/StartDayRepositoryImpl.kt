/*
 * Holds the day's ticket sections and driver in memory: startDay fills them from DayManager's
 * response and a successful endDay clears them. The two read-only properties return whatever was
 * stored last, which is empty and null before any startDay.
 */
package app.talvirex.gie.data.repositories

import app.talvirex.gie.data.models.Driver
import app.talvirex.gie.data.models.TicketSection
import app.talvirex.gie.data.schemas.DayEndRequest
import app.talvirex.gie.data.schemas.DayStart
import app.talvirex.gie.data.services.DayManager
import app.talvirex.gie.data.utils.toDriver
import app.talvirex.gie.data.utils.toTicket

class StartDayRepositoryImpl(private val dayManager: DayManager) : StartDayRepository {

    private var _currentTicketSections: List<TicketSection> = emptyList()
    private var _currentDriver: Driver? = null

    override val currentTicketSections: List<TicketSection>
        get() = _currentTicketSections

    override val currentDriver: Driver?
        get() = _currentDriver

    override suspend fun startDay(dayStart: DayStart): List<TicketSection> {
        val startDayResponse = dayManager.startDay(dayStart)
        // A missing response or missing sections resets the state to empty
        val tickets = startDayResponse?.sections?.map { it.toTicket() } ?: emptyList()
        _currentTicketSections = tickets
        // Overwritten on every start, so a response without a driver clears the previous one.
        _currentDriver = startDayResponse?.driver?.toDriver()
        return tickets
    }

    override suspend fun endDay(dayEndRequest: DayEndRequest): Boolean {
        return dayManager.endDay(dayEndRequest).also {
            // On false the earlier sections and driver stay, so the day still looks open.
            if (it) {
                _currentTicketSections = emptyList()
                _currentDriver = null
            }
        }
    }
}
