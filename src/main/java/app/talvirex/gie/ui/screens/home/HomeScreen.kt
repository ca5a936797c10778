/*
 * Shows the driver's home screen: driver details, the total collected, any error message, and a
 * grid of ticket prices where picking a price asks the view model to create a ticket. All
 * displayed data comes from LoginViewModel's loginUIState flow, collected as Compose state so the
 * screen redraws on each new value. On first composition the screen initializes the printer with
 * the current context. Ending the day goes through a local confirmation dialog before
 * viewModel.endDay() is called, and the screen leaves only when the view model emits
 * NavigateToLogin, at which point onFinishDayClick runs.
 */
package app.talvirex.gie.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.talvirex.gie.data.view_models.login.LoginNavigationEvent
import app.talvirex.gie.data.view_models.login.LoginViewModel
import app.talvirex.gie.ui.components.DriverInfoSection
import app.talvirex.gie.ui.components.PricesGrid
import app.talvirex.gie.ui.theme.talvirexPrimary
import org.koin.androidx.compose.koinViewModel

/**
 * onFinishDayClick is not wired to the end-day button; it is invoked only from the
 * navigation-event collector below. The view model defaults to the one Koin provides for this
 * composition.
 */
@Composable
fun HomeScreen(
    onFinishDayClick: () -> Unit,
    viewModel: LoginViewModel = koinViewModel(),
    onSettingsClick: () -> Unit,
) {

    // Holds the State object rather than its value, so each uiState.value read inside a lambda
    // below subscribes only that scope to updates.
    val uiState= viewModel.loginUIState.collectAsState()
    val context = LocalContext.current
    // Kept with remember, not rememberSaveable, so an open dialog is lost if the activity is
    // recreated.
    var showEndDayDialog by remember { mutableStateOf(false) }

    // Keyed on Unit, so printer setup runs once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        viewModel.initPrinter(context = context)
    }

    // The key is the flow instance, so collection restarts only if navigationEvents returns a
    // different flow. Events other than NavigateToLogin are ignored here.
    LaunchedEffect(viewModel.navigationEvents) {
        // collect suspends for as long as the effect is active and is cancelled when the screen
        // leaves composition, so events emitted after that are not handled here.
        viewModel.navigationEvents.collect { event ->
            if (event is LoginNavigationEvent.NavigateToLogin) {
                onFinishDayClick()
            }
        }
    }

    // The confirm button hides the dialog before calling endDay, so the dialog closes right away.
    // Dismissing by tapping outside or pressing Non only resets the flag.
    if (showEndDayDialog) {
        AlertDialog(
            onDismissRequest = { showEndDayDialog = false },
            title = { Text("Clôturer la journée") },
            text = { Text("Voulez-vous clôturer la journée maintenant ?") },
            confirmButton = {
                TextButton(onClick = {
                    showEndDayDialog = false
                    viewModel.endDay()
                }) { Text("Oui", color = talvirexPrimary) }
            },
            dismissButton = {
                TextButton(onClick = { showEndDayDialog = false }) { Text("Non") }
            }
        )
    }

    // Settings sits at the right end of the top bar, the end-day button is pinned to the bottom
    // bar, and the content is padded by innerPadding so neither bar covers it.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = onSettingsClick,
                    colors = IconButtonDefaults.iconButtonColors(containerColor = talvirexPrimary)
                ) {
                    Icon(
                        imageVector = Icons.Default.Settings,
                        contentDescription = "paramètres",
                        tint = Color.White
                    )
                }
            }

        },
        bottomBar = {
            Box(
                modifier = Modifier.padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                // Disabled while loading, so the confirmation dialog cannot be reopened while an
                // operation is in progress.
                Button(
                    onClick = { showEndDayDialog = true },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !uiState.value.loading ,
                    colors = ButtonDefaults.buttonColors(containerColor = talvirexPrimary)
                ) {

                   // The label is passed as content to LoadingButtonContent, which is called on
                   // the State object itself rather than on its value.
                   uiState.LoadingButtonContent {
                        Text(
                            text = "Terminer la journée",
                            color = Color.White
                        )
                    }
                }
            }


        },
        content = { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(16.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {

                // DRIVER INFO
                DriverInfoSection(driver = uiState.value.driver)

                Spacer(Modifier.height(8.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Total encaissé:",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )

                    // toInt() drops any fractional part; for example, a total of 1250.75 would be
                    // shown as "1250 F".
                    Text(
                        text = "${uiState.value.totalSales.toInt()} F",
                        style = MaterialTheme.typography.titleLarge,
                        color = talvirexPrimary,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
                // The error line is composed only while error is non-null, so the layout shifts
                // when a message appears or clears.
                uiState.value.error?.let {
                    Text(text = it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                }

                // weight(1f) gives this column the height left after the driver info, the total
                // and the error line, which bounds the grid inside it.
                Column(
                    modifier = Modifier.fillMaxSize()
                        .weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start

                ) {

                    // The price grid below it takes the rest of this column through weight(1f). It
                    // is disabled while loading, so a ticket cannot be requested while another
                    // request is still running, and each selection is passed straight to
                    // viewModel.createTicket.
                    Text(
                        text = "Générer un ticket",
                        modifier = Modifier.padding(vertical = 16.dp),
                        style = MaterialTheme.typography.titleLarge
                    )

                    // GRILLE DES PRIX
                    PricesGrid(
                        sections = uiState.value.ticketSections,
                        modifier = Modifier.weight(1f),
                        enabled = !uiState.value.loading,
                        onTicketSelected = { selectedTicket ->
                            viewModel.createTicket(selectedTicket)
                        }
                    )

                }

            }
        }
    )

}
