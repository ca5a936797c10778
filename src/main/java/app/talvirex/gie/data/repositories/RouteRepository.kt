/*
 * Contract that returns a list of Route models from a suspending call.
 */
package app.talvirex.gie.data.repositories

import app.talvirex.gie.data.models.Route

interface RouteRepository {
    suspend fun getAllRoutes(): List<Route>
}
