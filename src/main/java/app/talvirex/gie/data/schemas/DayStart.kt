/*
 * Serializable driver, bus and route strings, with the same fields and keys as DayEndRequest.
 */
package app.talvirex.gie.data.schemas

import kotlinx.serialization.Serializable

@Serializable
data class DayStart(
    val driver: String,
    val bus: String,
    val route: String
)
