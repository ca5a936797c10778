/*
 * Keeps one bus day's setup and running sales tallies in a single Preferences DataStore, and
 * exposes each value as a Flow that emits again whenever the store changes. Each writer is a
 * suspend function that edits one group of keys. Each reader maps the same data stream and uses a
 * default when its key is absent. Section counts are stored as a JSON string because Preferences
 * has no map type. clearDayStart ends a day by wiping the store while carrying the printer address
 * over.
 */
package app.talvirex.gie.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.talvirex.gie.data.schemas.DayStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

// The app's preferences, one file for the whole process.
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "talvirex")

class DataStoreManager(private val context: Context) {

    companion object {
        val DRIVER_KEY = stringPreferencesKey("driver")
        val BUS_KEY = stringPreferencesKey("bus")
        val ROUTE_KEY = stringPreferencesKey("route")
        val TOTAL_SALES_KEY = doublePreferencesKey("total_sales")
        val TICKET_COUNT_KEY = intPreferencesKey("ticket_count")
        val SECTION_COUNTS_KEY = stringPreferencesKey("section_counts")
        val PRINTER_ADDRESS_KEY = stringPreferencesKey("printer_address")
    }

    // All three fields are written in one edit transaction, so dayStart collectors never see a mix
    // of old and new values from this call.
    suspend fun saveDayStart(dayStart: DayStart) {
        context.dataStore.edit { preferences ->
            preferences[DRIVER_KEY] = dayStart.driver
            preferences[BUS_KEY] = dayStart.bus
            preferences[ROUTE_KEY] = dayStart.route
        }
    }

    val dayStart: Flow<DayStart?> =
        context.dataStore.data.map { preferences ->
            val driver = preferences[DRIVER_KEY]
            val bus = preferences[BUS_KEY]
            val route = preferences[ROUTE_KEY]

            // The value is null unless all three keys exist, which is the case after clearDayStart
            // or before the first save.
            if (driver != null && bus != null && route != null) {
                DayStart(driver, bus, route)
            } else {
                null
            }
        }

    /**
     * Reads 0.0 until a total is saved or after clearDayStart.
     */
    val totalSales: Flow<Double> =
        context.dataStore.data.map { preferences ->
            preferences[TOTAL_SALES_KEY] ?: 0.0
        }

    // Like totalSales, this reads 0 when no count has been saved or after clearDayStart.
    val ticketCount: Flow<Int> =
        context.dataStore.data.map { preferences ->
            preferences[TICKET_COUNT_KEY] ?: 0
        }

    val printerAddress: Flow<String?> =
        context.dataStore.data.map { preferences ->
            preferences[PRINTER_ADDRESS_KEY]
        }

    val sectionCounts: Flow<Map<String, Int>> =
        context.dataStore.data.map { preferences ->
            preferences[SECTION_COUNTS_KEY]?.let {
                // A missing key and text that fails to decode both read as an empty map, so
                // callers cannot tell them apart.
                try {
                    Json.decodeFromString<Map<String, Int>>(it)
                } catch (e: Exception) {
                    emptyMap()
                }
            } ?: emptyMap()
        }

    suspend fun savePrinterAddress(address: String) {
        context.dataStore.edit { preferences ->
            preferences[PRINTER_ADDRESS_KEY] = address
        }
    }

    // For example, a map with section "A" set to 3 is stored as the text {"A":3}.
    suspend fun saveSectionCounts(counts: Map<String, Int>) {
        context.dataStore.edit { preferences ->
            preferences[SECTION_COUNTS_KEY] = Json.encodeToString(counts)
        }
    }

    suspend fun saveTotalSales(total: Double) {
        context.dataStore.edit { preferences ->
            preferences[TOTAL_SALES_KEY] = total
        }
    }

    suspend fun saveTicketCount(count: Int) {
        context.dataStore.edit { preferences ->
            preferences[TICKET_COUNT_KEY] = count
        }
    }

    // Removes every stored preference but the printer address, which is kept for the next day.
    suspend fun clearDayStart() {
        // The read, clear and restore all happen inside one transaction, so no collector sees a
        // state without the printer address.
        context.dataStore.edit { preferences ->
            val printerAddress = preferences[PRINTER_ADDRESS_KEY]
            preferences.clear()
            printerAddress?.let { preferences[PRINTER_ADDRESS_KEY] = it }
        }
    }
}
