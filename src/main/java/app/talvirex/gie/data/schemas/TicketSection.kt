/*
 * Serializable ticket record; the JSON key custom_id maps to customId, and the other keys match
 * the property names.
 */
package app.talvirex.gie.data.schemas

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TicketSection(
    val route: Int,
    val price: String,
    val number: Int,
    @SerialName("custom_id")
    val customId: String
)
