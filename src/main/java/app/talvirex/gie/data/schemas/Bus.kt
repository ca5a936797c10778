/*
 * Serializable bus record whose snake_case JSON keys custom_id and is_running map to camelCase
 * properties.
 */
package app.talvirex.gie.data.schemas

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Bus(
    val id: Int?,

    @SerialName("custom_id")
    val customId: String,

    val plate: String,

    @SerialName("is_running")
    val isRunning: Boolean
)
