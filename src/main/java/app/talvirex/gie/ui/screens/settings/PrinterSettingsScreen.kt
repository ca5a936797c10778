/*
 * Shows the saved printer's address and any error from the view model, starts or stops a Bluetooth
 * scan, lists the devices found and saves one on tap, and offers a disconnect. All state comes
 * from the view model's uiState flow, and the screen only forwards taps. A scan calls
 * initBluetooth and then startScan with this screen's context, after the runtime permissions on
 * Android 12 and later. The receiver is unregistered when the screen leaves composition.
 */
package app.talvirex.gie.ui.screens.settings

import android.Manifest
import android.annotation.SuppressLint
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.talvirex.gie.data.view_models.settings.PrinterSettingsViewModel
import app.talvirex.gie.ui.theme.talvirexPrimary
import org.koin.androidx.compose.koinViewModel

/**
 * Silences the lint check for the whole function; on Android 12 and later the branch below asks
 * for the permissions at runtime before scan() runs.
 */
@SuppressLint("MissingPermission")
@Composable
fun PrinterSettingsScreen(
    onBackClick: () -> Unit,
    viewModel: PrinterSettingsViewModel = koinViewModel(),
) {
    // Each new uiState recomposes the screen: address, error, scanning flag and device list are
    // all read from it.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // initBluetooth runs before every startScan rather than once per screen, and both get this
    // screen's context.
    val scan = {
        viewModel.initBluetooth(context)
        viewModel.startScan(context)
    }
    // From Android 12 the scan and connect permissions are asked for first; the scan starts once
    // both are given.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { granted ->
        if (granted.values.all { it }) scan()
    }

    // The scan receiver is registered with this screen's context, so it leaves with the screen.
    DisposableEffect(Unit) {
        // Keyed on Unit, so this runs once, when the screen leaves, whether or not a scan was ever
        // started.
        onDispose { viewModel.unregisterReceiver(context) }
    }

    // statusBarsPadding keeps the back button and title from drawing under the status bar.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            Row(
                modifier = Modifier.fillMaxWidth().statusBarsPadding(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // App passes a callback that launches navigateUp through the navigator.
                IconButton(
                    onClick = onBackClick,
                    colors = IconButtonDefaults.iconButtonColors(containerColor = talvirexPrimary)
                ) {
                    // PrinterTest finds the back button by this content description.
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "retour",
                        tint = Color.White
                    )
                }
                Text(
                    text = "Imprimante",
                    modifier = Modifier.padding(horizontal = 16.dp),
                    style = MaterialTheme.typography.titleLarge
                )
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Reads aucune when no address is saved; PrinterTest waits for the saved address to
            // appear in this line after a tap.
            Text(
                text = "Imprimante enregistrée: ${uiState.currentPrinterAddress ?: "aucune"}",
                style = MaterialTheme.typography.titleMedium
            )
            // Drawn only when an error is set; with Bluetooth off, PrinterTest expects the message
            // asking to turn it on here.
            uiState.error?.let {
                Text(text = it, color = MaterialTheme.colorScheme.error)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = {
                        when {
                            // Checked first, so a tap during a scan stops it instead of asking for
                            // permissions again.
                            uiState.isScanning -> viewModel.stopScan()
                            // Goes through the launcher on every tap, and the scan starts only if
                            // every requested permission comes back granted.
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> permissionLauncher.launch(
                                arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                            )
                            else -> scan()
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = talvirexPrimary)
                ) {
                    // The same button toggles, and its label follows isScanning.
                    Text(if (uiState.isScanning) "Arrêter la recherche" else "Rechercher")
                }
                // PrinterTest sees the printer socket close after this tap.
                OutlinedButton(onClick = viewModel::disconnect) {
                    Text("Déconnecter")
                }
            }
            LazyColumn {
                // Tapping a row saves that device; PrinterTest then sees its address saved and its
                // socket connect.
                items(uiState.scannedDevices) { device ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { viewModel.savePrinter(device) }
                            .padding(vertical = 12.dp)
                    ) {
                        // A device without a name gets a fixed label, and its address is always
                        // shown below.
                        Text(text = device.name ?: "Appareil inconnu", fontWeight = FontWeight.Bold)
                        Text(text = device.address, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}
