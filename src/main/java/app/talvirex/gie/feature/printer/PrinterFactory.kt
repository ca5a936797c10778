/*
 * Picks the printer implementation from the device's Build manufacturer and brand, both
 * upper-cased so the name match ignores case; any other device gets BluetoothPrinterService.
 */
package app.talvirex.gie.feature.printer

import android.os.Build

object PrinterFactory {
    fun getPrinterService(): PrinterService {
        val manufacturer = Build.MANUFACTURER.uppercase()
        val brand = Build.BRAND.uppercase()
        return when {
            manufacturer.contains("SUNMI") || brand.contains("SUNMI") -> SunmiPrinterService()
            else -> BluetoothPrinterService()
        }
    }
}
