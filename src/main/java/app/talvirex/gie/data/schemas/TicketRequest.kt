/*
 * Ticket request with four string fields, serialized under their property names.
 */
package app.talvirex.gie.data.schemas

import kotlinx.serialization.Serializable

@Serializable
data class TicketRequest(
	val route: String,
	val driver: String,
	val bus: String,
	val section: String
)
