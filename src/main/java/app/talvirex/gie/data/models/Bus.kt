/*
 * Bus record with a nullable numeric id alongside a string customId.
 */
package app.talvirex.gie.data.models

data class Bus(
    val id: Int?,
    val isRunning: Boolean,
    val plate: String,
    val customId: String
)
