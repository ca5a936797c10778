/*
 * Fetches every route from a fixed endpoint through the injected Ktor client. Any exception is
 * printed and becomes an empty list, the same result callers get when no routes exist.
 */
package app.talvirex.gie.data.services

import app.talvirex.gie.data.schemas.Route
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod

class RouteService(private val httpClient: HttpClient) {

    // Método para obtener todas las rutas
    suspend fun getAllRoutes(): List<Route> {
        return try {
            val response: HttpResponse = httpClient.request("https://transit-app.example/api/routes") {
                method = HttpMethod.Get
            }
            // The List<Route> target type is inferred from the function's return type.
            response.body()
        } catch (e: Exception) {
            e.printStackTrace()
            println("Error fetching routes: ${e.message}")
            emptyList() // Devuelve una lista vacía si ocurre un error
        }
    }
}
