/*
 * Serializable driver record, where SerialName maps the JSON keys is_driving and custom_id onto
 * camelCase properties.
 */
package app.talvirex.gie.data.schemas

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Driver(
    val name: String,
    val phone: Long,
    @SerialName("is_driving")
    val isDriving: Boolean,
    @SerialName("custom_id")
    val customId: String,
    val bus: Int,
)
