/*
 * Serializable payload that pairs one Driver with a list of TicketSection entries.
 */
package app.talvirex.gie.data.schemas

import kotlinx.serialization.Serializable

@Serializable
data class DayStartResponse(val driver: Driver, val sections: List<TicketSection>)
