/*
 * Serializable ticket reply whose route, section, driver and bus are integers, not strings.
 */
package app.talvirex.gie.data.schemas

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TicketResponse(
	@SerialName("custom_id")
	val customId: String,
	@SerialName("date_created")
	val creationDate: String,
	val price: Int,
	val route: Int,
	val section: Int,
	val driver: Int,
	val bus: Int,
)
