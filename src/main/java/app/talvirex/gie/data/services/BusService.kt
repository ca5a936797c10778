/*
 * Fetches the bus list from the backend and decodes the response body into Bus objects.
 */
package app.talvirex.gie.data.services

import app.talvirex.gie.data.schemas.Bus
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

class BusService (private val httpClient: HttpClient) {
    suspend fun getAllBuses(): List<Bus> {
        return try {
            httpClient.get("https://backend.example/api/buses").body()
        } catch (e: Exception) {
            e.printStackTrace()
            println("Error fetching buses: ${e.message}")
            // Any failure reaches callers as an empty list.
            emptyList()
        }
    }

}
