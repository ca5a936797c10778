/*
 * Pairs a driver with its list of ticket sections in one serializable object.
 */
package app.talvirex.gie.data.schemas

import kotlinx.serialization.Serializable

@Serializable
data class StartDayResponse(
    val driver: Driver,
    val sections: List<TicketSection>,
)
