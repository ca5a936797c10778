/*
 * Groups the driver, bus and route that a working day starts with.
 */
package app.talvirex.gie.data.models

data class DayStart(
    val driver: Driver,
    val bus: Bus,
    val route: Route
)
