/*
 * Renders a start-of-day login form where the user enters a phone number, picks a route and a bus,
 * then asks the view model to start the day. The chosen route lives in the view model and reaches
 * the screen through uiState after selectRoute, while the phone number, chosen bus, search texts
 * and menu flags are local remembered state. Both dropdown lists are filtered again from uiState
 * on each recomposition. Pressing the button only calls startDay; the screen leaves through
 * onLoginClick once the view model emits NavigateToHome.
 */
package app.talvirex.gie.ui.screens.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.talvirex.gie.R
import app.talvirex.gie.data.models.Bus
import app.talvirex.gie.data.models.Route
import app.talvirex.gie.data.view_models.login.LoginNavigationEvent
import app.talvirex.gie.data.view_models.login.LoginViewModel
import org.koin.androidx.compose.koinViewModel

/**
 * Navigation is left to the caller: onLoginClick is not tied to the button and runs only when the
 * view model emits NavigateToHome.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginScreen(
    onLoginClick: () -> Unit,
    onSettingsClick: () -> Unit,
    viewModel: LoginViewModel = koinViewModel(),
) {
    // Each new loginUIState value recomposes the screen; loading, buses, routes, selectedRoute and
    // error are all read from this snapshot.
    val uiState by viewModel.loginUIState.collectAsState()

    // Keyed on the flow instance, so collection starts once and restarts only if the view model
    // exposes a different flow. Events other than NavigateToHome are ignored.
    LaunchedEffect(viewModel.navigationEvents) {
        viewModel.navigationEvents.collect { event ->
            when (event) {
                is LoginNavigationEvent.NavigateToHome -> onLoginClick()
                else -> {}
            }
        }
    }

    // These values survive recomposition through remember but belong to this composition only,
    // unlike the route choice, which the view model holds.
    var phoneNumber by remember { mutableStateOf("") }
    var busSearchQuery by remember { mutableStateOf("") }
    var busExpanded by remember { mutableStateOf(false) }
    var selectedBus by remember { mutableStateOf<Bus?>(null) }
    var routeSearchQuery by remember { mutableStateOf("") }
    var routeExpanded by remember { mutableStateOf(false) }

    // An empty query shows every bus; otherwise a case-insensitive substring test on the plate
    // applies, so "ab" keeps a plate "XAB-123".
    val filteredBuses =
        if (busSearchQuery.isEmpty()) uiState.buses
        else uiState.buses.filter { it.plate.contains(busSearchQuery, ignoreCase = true) }

    // A route stays when the query occurs, ignoring case, in any of customId, pointA or pointB;
    // "gare" keeps a route whose pointB is "Grande Gare".
    val filteredRoutes =
        if (routeSearchQuery.isEmpty()) uiState.routes
        else uiState.routes.filter {
            it.customId.contains(routeSearchQuery, ignoreCase = true) ||
            it.pointA.contains(routeSearchQuery, ignoreCase = true) ||
            it.pointB.contains(routeSearchQuery, ignoreCase = true)
        }

    // Called once per recomposition, and its result drives both the hours warning and the button's
    // enabled state below.
    val isLoginAllowed = viewModel.isLoginAllowed()

    Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.logo),
                contentDescription = "Logo",
                modifier = Modifier.size(100.dp),
                alignment = Alignment.Center,
            )
            Spacer(modifier = Modifier.size(16.dp))
            Text(
                text = "Talvirex",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineLarge
            )
            Spacer(modifier = Modifier.size(16.dp))
            // An edit that breaks the rule is dropped and the previous value stays, so pasting "77
            // 123" changes nothing because of the space, and typing "6" into an empty field is
            // refused.
            OutlinedTextField(
                value = phoneNumber,
                onValueChange = {
                    if (it.isEmpty()) {
                        // An empty string fails startsWith("7"), so this early accept is what lets
                        // the user clear the field.
                        phoneNumber = it
                        return@OutlinedTextField
                    }
                    // Only up to 9 digits, starting with 7
                    if (it.length <= 9 && it.all { char -> char.isDigit() } && it.startsWith("7")) phoneNumber = it
                },
                label = { Text("Numéro") },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
            )
            // The flag is flipped on each request, and the menu's dismiss handler closes it.
            ExposedDropdownMenuBox(
                expanded = routeExpanded,
                onExpandedChange = { routeExpanded = !routeExpanded },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp)
            ) {
                // Read-only anchor that shows the route from uiState as "customId : pointA -
                // pointB", or nothing until one is chosen.
                OutlinedTextField(
                    value = uiState.selectedRoute?.let { "${it.customId} : ${it.pointA} - ${it.pointB}" } ?: "",
                    onValueChange = {},
                    readOnly = true,
                    label = { Text("Trajet") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = routeExpanded) },
                    modifier = Modifier
                        .menuAnchor()
                        .fillMaxWidth()
                )
                ExposedDropdownMenu(
                    expanded = routeExpanded,
                    onDismissRequest = { routeExpanded = false }
                ) {
                    // Typing here changes routeSearchQuery, which re-filters filteredRoutes on the
                    // next recomposition.
                    OutlinedTextField(
                        value = routeSearchQuery,
                        onValueChange = { routeSearchQuery = it },
                        label = { Text("Rechercher") },
                        singleLine = true,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp)
                    )
                    // The pick goes through selectRoute, so the anchor text changes only when
                    // uiState carries the new route; the query is reset so the next opening lists
                    // every route.
                    filteredRoutes.forEach { route: Route ->
                        DropdownMenuItem(
                            text = { Text("${route.customId} : ${route.pointA} - ${route.pointB}") },
                            onClick = {
                                viewModel.selectRoute(route)
                                routeSearchQuery = ""
                                routeExpanded = false
                            }
                        )
                    }
                }
            }
            ExposedDropdownMenuBox(
                expanded = busExpanded,
                onExpandedChange = { busExpanded = !busExpanded },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 24.dp)
            ) {
                // Unlike the route anchor, this field is disabled while uiState.loading is true.
                OutlinedTextField(
                    value = selectedBus?.plate ?: "",
                    onValueChange = {},
                    readOnly = true,
                    enabled = !uiState.loading,
                    label = { Text("Bus") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = busExpanded) },
                    modifier = Modifier
                        .menuAnchor()
                        .fillMaxWidth()
                )
                ExposedDropdownMenu(
                    expanded = busExpanded,
                    onDismissRequest = { busExpanded = false }
                ) {
                    OutlinedTextField(
                        value = busSearchQuery,
                        onValueChange = { busSearchQuery = it },
                        label = { Text("Rechercher") },
                        singleLine = true,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp)
                    )
                    // The chosen bus is kept only in local state and is handed to startDay on the
                    // button press.
                    filteredBuses.forEach { bus: Bus ->
                        DropdownMenuItem(
                            text = { Text(bus.plate) },
                            onClick = {
                                selectedBus = bus
                                busSearchQuery = ""
                                busExpanded = false
                            }
                        )
                    }
                }
            }
            // Shown whenever isLoginAllowed returned false; the same value also keeps the button
            // disabled.
            if (!isLoginAllowed) {
                Text(
                    text = "Connexion autorisée uniquement entre 05h et 23h",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
            }
            if (uiState.error != null) {
                Text(
                    text = uiState.error ?: "Une erreur est survenue",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
            }
            // Enabled only when not loading, the phone has exactly 9 characters, a bus and a route
            // are chosen and login is allowed, so an 8-digit number like "77123456" leaves it
            // disabled. onClick checks bus and route for null again before the !! casts, but takes
            // the phone length from the enabled rule.
            Button(
                onClick = {
                    if (selectedBus != null && uiState.selectedRoute != null) {
                        viewModel.startDay(phoneNumber, selectedBus!!, uiState.selectedRoute!!)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !uiState.loading && phoneNumber.length == 9 && selectedBus != null && uiState.selectedRoute != null && isLoginAllowed
            ) {
                // While loading, a spinner replaces the label, and the same flag disables the
                // button.
                if (uiState.loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = MaterialTheme.colorScheme.onPrimary
                    )
                } else {
                    Text("Commencer la journée")
                }
            }
        }
    }
}
