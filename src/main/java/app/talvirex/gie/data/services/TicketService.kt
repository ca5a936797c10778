/*
 * Posts a ticket request as JSON to a fixed endpoint and decodes the reply into a TicketResponse.
 * The body is read as raw text and decoded by hand, not through body(), so it can be printed
 * before parsing. Any exception, including a decode failure, gives null.
 */
package app.talvirex.gie.data.services

import app.talvirex.gie.data.schemas.TicketRequest
import app.talvirex.gie.data.schemas.TicketResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.serialization.json.Json

class TicketService(private val httpClient: HttpClient) {

    // Método para enviar un ticket
    suspend fun createTicket(ticketRequest: TicketRequest?): TicketResponse? {
        return try {
            // Hacer la solicitud POST
            val response: HttpResponse = httpClient.request("https://transit-app.example/api/tickets") {
                method = HttpMethod.Post
                contentType(ContentType.Application.Json)
                setBody(ticketRequest)
            }
            val responseBody: String = response.bodyAsText()
            println("Raw Ticket Response: $responseBody")
            // ignoreUnknownKeys lets extra fields in the reply pass without throwing; a new Json
            // instance is built on each call.
            val json = Json { ignoreUnknownKeys = true }
            json.decodeFromString<TicketResponse>(responseBody)
        } catch (e: Exception) {
            e.printStackTrace()
            println("Error creating ticket: ${e.message}")
            // Callers cannot tell a network error from a malformed reply.
            null
        }
    }
}
