/*
 * Drives the printer settings screen through one state flow holding the saved printer address, the
 * discovered Bluetooth devices, a scanning flag and an error message. The saved address is loaded
 * once from the data store at construction. initBluetooth must run before startScan, or the scan
 * reports that Bluetooth is unavailable. A scan registers a broadcast receiver that adds found
 * devices and clears the scanning flag when discovery ends; the caller must release it with
 * unregisterReceiver, since onCleared does not. Choosing a device stores its address, shows it and
 * connects the print service.
 */
package app.talvirex.gie.data.view_models.settings

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.talvirex.gie.data.local.DataStoreManager
import app.talvirex.gie.feature.printer.PrinterService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PrinterSettingsViewModel(
    private val dataStoreManager: DataStoreManager,
    private val printerService: PrinterService
) : ViewModel() {

    /**
     * Every change goes through update with copy, so fields not named in a call keep their current
     * values.
     */
    private val _uiState = MutableStateFlow(PrinterSettingsState())
    val uiState: StateFlow<PrinterSettingsState> = _uiState.asStateFlow()


    /**
     * Stays null until initBluetooth runs; startScan and stopScan both depend on it.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Kept so the next scan or unregisterReceiver can unregister this same instance.
     */
    private var scanReceiver: BroadcastReceiver? = null

    init {
        viewModelScope.launch {
            // first() reads only the value stored at that moment, so later changes in the data
            // store are not picked up here; savePrinter updates the shown address itself.
            val savedAddress = dataStoreManager.printerAddress.first()
            _uiState.update { it.copy(currentPrinterAddress = savedAddress) }
        }
    }

    fun initBluetooth(context: Context) {
        val bluetoothManager = context.getSystemService(
            Context.BLUETOOTH_SERVICE
        ) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
    }

    @SuppressLint("MissingPermission")
    fun startScan(context: Context) {
        if (bluetoothAdapter == null) {
            _uiState.update { it.copy(error = "Bluetooth non disponible") }
            return
        }

        if (!bluetoothAdapter!!.isEnabled) {
            _uiState.update { it.copy(error = "Veuillez activer le Bluetooth") }
            return
        }

        // Nettoie l'ancien receiver si encore enregistré
        if (scanReceiver != null) {
            // Unregistering a receiver that is no longer registered throws, and that is ignored
            // here so the new scan can go on.
            try { context.unregisterReceiver(scanReceiver) } catch (e: Exception) {}
        }

        // Réenregistre un nouveau receiver propre à cette session
        scanReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    BluetoothDevice.ACTION_FOUND -> {
                        val device: BluetoothDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            intent.getParcelableExtra(
                                BluetoothDevice.EXTRA_DEVICE,
                                BluetoothDevice::class.java
                            )
                        } else {
                            @Suppress("DEPRECATION")
                            intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                        }
                        // Devices are matched by address, so a device reported several times, or
                        // already added as paired, is listed once.
                        device?.let {
                            _uiState.update { state ->
                                if (state.scannedDevices.none { d -> d.address == it.address })
                                    state.copy(scannedDevices = state.scannedDevices + it)
                                else state
                            }
                        }
                    }
                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                        // Fires when discovery ends, either on its own or after cancelDiscovery in
                        // stopScan.
                        _uiState.update { it.copy(isScanning = false) }
                    }
                }
            }
        }

        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        }
        context.registerReceiver(scanReceiver, filter)

        bluetoothAdapter?.startDiscovery()
        // Clearing the list here drops the previous scan's results. Paired devices are then merged
        // in below, skipping any address already present.
        _uiState.update { it.copy(isScanning = true, scannedDevices = emptyList(), error = null) }

        // Ajoute les appareils déjà appairés
        bluetoothAdapter?.bondedDevices?.forEach { device ->
            _uiState.update { state ->
                if (state.scannedDevices.none { d -> d.address == device.address })
                    state.copy(scannedDevices = state.scannedDevices + device)
                else state
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun stopScan() {
        bluetoothAdapter?.cancelDiscovery()
        _uiState.update { it.copy(isScanning = false) }
    }

    /**
     * The coroutine saves first, then updates the shown address, then connects, so the stored
     * address is kept even if connecting fails.
     */
    fun savePrinter(device: BluetoothDevice) {
        viewModelScope.launch {
            // On sauvegarde l'adresse en DataStore
            dataStoreManager.savePrinterAddress(device.address)
            // On met à jour l'adresse affichée
            _uiState.update { it.copy(currentPrinterAddress = device.address) }

            // On connecte le service d'impression à cette adresse
            printerService.connect(device.address)
        }
    }

    fun disconnect() {
        viewModelScope.launch {
            printerService.disconnect()
        }
    }

    override fun onCleared() {
        super.onCleared()
    }
    /**
     * The owner must call this with a context when scanning is no longer needed. Setting the field
     * to null means a later startScan will not try to unregister it again.
     */
    fun unregisterReceiver(context: Context) {
        if (scanReceiver != null) {
            try { context.unregisterReceiver(scanReceiver) }
            catch (e: Exception) { e.printStackTrace() }
            scanReceiver = null
        }
    }

}
