/*
 * Immutable snapshot of a Bluetooth device scan, the current printer address and any error;
 * defaults give an idle state.
 */
package app.talvirex.gie.data.view_models.settings

import android.bluetooth.BluetoothDevice

data class PrinterSettingsState(
    val scannedDevices: List<BluetoothDevice> = emptyList(),
    val isScanning: Boolean = false,
    val currentPrinterAddress: String? = null,
    val error: String? = null
)
