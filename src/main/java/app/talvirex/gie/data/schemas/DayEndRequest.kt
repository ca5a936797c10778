/*
 * Serializable driver, bus and route strings, keyed by their own property names.
 */
package app.talvirex.gie.data.schemas

import kotlinx.serialization.Serializable

@Serializable
data class DayEndRequest(
    val driver: String,
    val bus: String,
    val route: String
)
