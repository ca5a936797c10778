/*
 * Fetches buses through BusService and copies each returned item's id, running flag, plate and
 * custom id into a Bus.
 */
package app.talvirex.gie.data.repositories

import app.talvirex.gie.data.models.Bus
import app.talvirex.gie.data.services.BusService

class BusRepositoryImpl(private val busService: BusService) : BusRepository {
    override suspend fun getAllBuses(): List<Bus> {
        return busService.getAllBuses().map { Bus(it.id, it.isRunning, it.plate, it.customId) }
    }
}
