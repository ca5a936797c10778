/*
 * Holds a kotlinx-serializable route between pointA and pointB, with a nullable id and a custom
 * id.
 */
package app.talvirex.gie.data.schemas

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Route(
    val id: Int?,
    @SerialName("custom_id")
    val customId: String,
    val pointA: String,
    val pointB: String,
)
