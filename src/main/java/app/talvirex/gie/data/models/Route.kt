/*
 * Route from pointA to pointB, with a nullable numeric id and a customId.
 */
package app.talvirex.gie.data.models

data class Route(
    val customId: String,
    val id: Int?,
    val pointA: String,
    val pointB: String
)
