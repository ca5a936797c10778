/*
 * Contract that returns a list of Bus models from a suspending call.
 */
package app.talvirex.gie.data.repositories

import app.talvirex.gie.data.models.Bus

interface BusRepository {
    suspend fun getAllBuses(): List<Bus>
}
