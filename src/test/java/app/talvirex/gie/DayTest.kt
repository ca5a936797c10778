/*
 * Tests the day's lifecycle against the running backend. They cover the login pickers, starting a
 * day and what it saves, resuming after a process restart, takings counted per sale, and closing
 * the day by hand or by the clock. Closing is checked in three places: the UI back on the login
 * screen, the saved preferences, and the backend no longer holding the day open.
 */
package app.talvirex.gie

import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.talvirex.gie.data.ktorApiClient.ApiClient
import app.talvirex.gie.data.schemas.DayEndRequest
import app.talvirex.gie.data.services.DayManager
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DayTest : AppTest() {
    /** Ends the driver's day on the backend, as the app does; false when no day was open. */
    private fun endDayOnBackend() = runBlocking {
        // The backend's end-day handler looks the day up by driver phone alone, so the bus and
        // route given here don't matter. A successful call closes the day, so tests make it only
        // as a final check.
        DayManager(ApiClient().httpClient).endDay(DayEndRequest(PHONE, "BUS-01", "L1"))
    }

    @Test
    fun loginScreenListsTheBackendsRoutesAndBuses() {
        launch()
        compose.onNodeWithText("Trajet").performClick()
        // Routes arrive from the backend after the picker opens, so the first one is awaited
        // before the others are checked.
        waitFor(ROUTE)
        compose.onNodeWithText("L2 : Pikine - Guédiawaye").assertExists()
        compose.onNodeWithText("L3 : Thiès - Mbour").assertExists()
        compose.onNodeWithText(ROUTE).performClick()
        compose.onNodeWithText("Bus").performClick()
        // All three plates show after choosing the first route, so the bus list is not narrowed by
        // route.
        for (plate in listOf(BUS, "DK-5678-B", "TH-9012-C")) {
            compose.onNodeWithText(plate).assertExists()
        }
    }

    @Test
    fun startingTheDayOpensHomeWithTheRoutesSections() {
        launch()
        startDay()
        waitFor(DRIVER)

        compose.onNodeWithText("Chauffeur - CH-001").assertIsDisplayed()
        // The backend's first route has three sections and the other routes fewer, so seeing three
        // buttons shows the sections came from the chosen route.
        for (section in listOf("Section 1", "Section 2", "Section 3")) {
            compose.onNodeWithText(section).assertExists()
        }
    }

    @Test
    fun aWrongPhoneIsRefusedAndNothingIsSaved() {
        launch()
        // The backend answers 404 for a phone it doesn't know. The app stays on the login screen
        // and saves no day start.
        startDay(phone = "700000000")
        waitFor("Informations incorrectes!")

        compose.onNodeWithText("Commencer la journée").assertIsDisplayed()
        assertNull(runBlocking { dataStore.dayStart.first() })
    }

    @Test
    fun aRelaunchResumesTheDay() {
        launch()
        startDay()
        waitFor(DRIVER)

        relaunchProcess()
        // With the day start still saved, the new process goes straight to home without the login
        // form.
        waitFor(DRIVER)
        compose.onNodeWithText("Section 3").assertExists()
    }

    @Test
    fun eachTicketSoldAddsToTheTakings() {
        launch()
        startDay()
        sell("Section 2")
        // Section 2 costs 150; after Section 1 at 100 the takings read 150 + 100 = 250.
        waitFor("150 F")
        sell("Section 1")
        waitFor("250 F")
        // The sale's counters are saved when its button stops loading.
        waitFor("Terminer la journée")

        runBlocking {
            assertEquals(2, dataStore.ticketCount.first())
            // Counters are keyed by the backend's section custom ids: on this route Section 2 is
            // S1-2 and Section 1 is S1-1.
            assertEquals(mapOf("S1-2" to 1, "S1-1" to 1), dataStore.sectionCounts.first())
        }
    }

    @Test
    fun endingTheDayPrintsTheReportAndClosesTheDay() {
        val printer = startDayWithSavedPrinter()
        sell("Section 1")
        waitFor("100 F")
        waitFor("Terminer la journée")
        // Drains the sale's ticket, so the next read holds only what the end of day prints.
        printedOn(printer)

        compose.onNodeWithText("Terminer la journée").performClick()
        // Confirms the end-of-day dialog.
        compose.onNodeWithText("Oui").performClick()
        waitFor("Commencer la journée")

        val report = String(printedOn(printer))
        // One Section 1 ticket at 100 gives exactly these counts and this total.
        for (line in listOf("BILAN JOURNALIER", "Chauffeur: $DRIVER", "S1-1: 1", "TICKETS VENDUS: 1", "TOTAL: 100 FCFA")) {
            assertTrue(report, report.contains(line))
        }
        // A false result means the app had already ended the day on the backend.
        assertFalse("the day is still open on the backend", endDayOnBackend())
        runBlocking {
            // Takings reset to zero, but the printer choice survives the end of day.
            assertEquals(0.0, dataStore.totalSales.first(), 0.0)
            assertEquals("the saved printer is kept", printer.address, dataStore.printerAddress.first())
        }
    }

    @Test
    fun atTwentyThreeTheDayEndsByItself() {
        launch()
        startDay()
        waitFor("Terminer la journée")

        // The hour changes only after home is showing, so the day must be ended by the running
        // check, not by the login screen's hour rule.
        setHourOfDay(23)
        // The home screen checks the hour every minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        waitFor("Commencer la journée")
        assertNull(runBlocking { dataStore.dayStart.first() })
        // The automatic end closes the day on the backend too, not only on the device.
        assertFalse("the day is still open on the backend", endDayOnBackend())
    }
}
