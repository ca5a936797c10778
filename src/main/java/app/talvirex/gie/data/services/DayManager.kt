/*
 * Posts the start and end of a working day to the backend as JSON through the injected HttpClient.
 * startDay decodes the reply into a DayStartResponse, while endDay only checks the status code.
 * Both catch exceptions, log them, and return null or false.
 */
package app.talvirex.gie.data.services

import app.talvirex.gie.data.schemas.DayEndRequest
import app.talvirex.gie.data.schemas.DayStart
import app.talvirex.gie.data.schemas.DayStartResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DayManager(private val httpClient: HttpClient) {

    suspend fun startDay(dayStart: DayStart?): DayStartResponse? {
        return try {
            httpClient.post("https://backend.example/api/day/start") {
                contentType(ContentType.Application.Json)
                setBody(dayStart)
            }.body()
        } catch (e: Exception) {
            e.printStackTrace()
            println("Error fetching start day response: ${e.message}")
            // Null covers both transport errors and replies that cannot be decoded into
            // DayStartResponse.
            null
        }
    }

    suspend fun endDay(dayEndRequest: DayEndRequest?): Boolean {
        return try {
            // Only 200 and 201 count as success, so a 204 reply makes endDay return false.
            val response = httpClient.post("https://backend.example/api/day/end") {
                contentType(ContentType.Application.Json)
                setBody(dayEndRequest)
            }

            // Check the status code from the response
            response.status == HttpStatusCode.OK || response.status == HttpStatusCode.Created
        } catch (e: Exception) {
            e.printStackTrace()
            println("Error ending day: ${e.message}")
            false // Return false if an exception occurs
        }
    }
}
