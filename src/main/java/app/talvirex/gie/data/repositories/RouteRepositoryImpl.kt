/*
 * Maps each RouteService result to a Route, keeping the list order.
 */
package app.talvirex.gie.data.repositories

import app.talvirex.gie.data.models.Route
import app.talvirex.gie.data.services.RouteService

class RouteRepositoryImpl(private val routeService: RouteService) : RouteRepository {
    override suspend fun getAllRoutes(): List<Route> {
        return routeService.getAllRoutes().map {
            // Arguments are positional, with customId placed before id.
            Route(it.customId, it.id, it.pointA, it.pointB)
        }
    }
}
