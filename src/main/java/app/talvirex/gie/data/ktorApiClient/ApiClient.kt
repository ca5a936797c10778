/*
 * Uses OkHttp under Ktor, with a JSON codec that skips keys the schemas don't declare, so extra
 * reply fields don't fail decoding.
 */
package app.talvirex.gie.data.ktorApiClient

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * One HttpClient for every service: request and reply bodies are the schemas, sent and read as
 * JSON.
 */
class ApiClient {
    val httpClient = HttpClient(OkHttp) {
        install(ContentNegotiation) {
            json(Json { ignoreUnknownKeys = true })
        }
    }
}
