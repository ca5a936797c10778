/*
 * Tests the printer paths end to end. They cover choosing and saving a printer from a scan,
 * connecting and disconnecting, printing a sold ticket over the Bluetooth socket, the built-in
 * printer path chosen by the device's manufacturer, and the error shown when Bluetooth is off.
 */
package app.talvirex.gie

import android.bluetooth.BluetoothAdapter
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

class PrinterTest : AppTest() {
    /**
     * Settings opens from the home screen's icon described as paramètres, so a day is started
     * first.
     */
    private fun openPrinterSettings() {
        launch()
        startDay()
        waitFor(DRIVER)
        compose.onNodeWithContentDescription("paramètres").performClick()
        waitFor("Rechercher")
    }

    @Test
    fun aPrinterChosenFromTheScanIsSavedAndConnected() {
        // Paired before the screen opens, so the scan has this printer to list.
        val printer = pairedPrinter()
        openPrinterSettings()
        compose.onNodeWithText("Rechercher").performClick()
        waitFor(PRINTER_NAME)
        compose.onNodeWithText(PRINTER_NAME).performClick()
        waitFor("Imprimante enregistrée: $PRINTER_ADDRESS")

        assertEquals(PRINTER_ADDRESS, runBlocking { dataStore.printerAddress.first() })
        // The socket connects after the save rather than at once, so it is polled.
        waitUntil { socketOf(printer).isConnected }
        compose.onNodeWithText("Déconnecter").performClick()
        waitUntil { !socketOf(printer).isConnected }
        compose.onNodeWithContentDescription("retour").performClick()
        // Back returns to home, recognised by its takings label.
        waitFor("Total encaissé:")
    }

    @Test
    fun aTicketSoldIsPrintedOnTheBluetoothPrinter() {
        val printer = startDayWithSavedPrinter()
        sell("Section 2")
        waitFor("150 F")
        // The ticket prints once the sale is counted, before the button stops loading.
        waitFor("Terminer la journée")

        val ticket = printedOn(printer)
        // The ticket starts with this fixed two-byte pair before any text.
        assertArrayEquals(byteArrayOf(0x1B, 0x40), ticket.copyOf(2))
        val text = String(ticket)
        // TK- is the prefix the backend gives ticket ids.
        for (line in listOf("GIE TALVIREX", "Dakar - Rufisque", "Section 2 - 150 FCFA", "ID: TK-")) {
            assertTrue(text, text.contains(line))
        }
    }

    @Test
    fun onASunmiDeviceTheTicketGoesToTheBuiltInPrinter() {
        // Set before launch, with no printer paired. The ticket is then looked for in the log
        // under this tag, with its header and route on one message line.
        ShadowBuild.setManufacturer("SUNMI")
        launch()
        startDay()
        sell("Section 1")
        waitFor("100 F")
        waitFor("Terminer la journée")

        assertTrue(ShadowLog.getLogsForTag("SunmiPrinter").any {
            "GIE TALVIREX | Dakar - Rufisque" in it.msg && "Section 1 - 100 FCFA" in it.msg
        })
    }

    @Test
    fun scanningWithBluetoothOffAsksToTurnItOn() {
        // Bluetooth is turned off before the screen opens, so the scan tap shows the request to
        // turn it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        openPrinterSettings()
        compose.onNodeWithText("Rechercher").performClick()

        waitFor("Veuillez activer le Bluetooth")
    }
}
