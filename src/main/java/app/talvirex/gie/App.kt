/*
 * Builds the three-screen graph and carries out navigation on its one NavController. Screens get
 * the shared navigator and coroutine scope and send NavController actions through it, and the
 * effect below applies them in order. The printer settings screen gets only a back callback, which
 * launches navigateUp(navigator) in that scope.
 */
package app.talvirex.gie

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.talvirex.gie.ui.navigations.DefaultNavigator
import app.talvirex.gie.ui.navigations.Destination
import app.talvirex.gie.ui.screens.settings.PrinterSettingsScreen
import kotlinx.coroutines.launch

/**
 * The app's navigation graph, starting at the login screen. The screens ask the navigator to
 * move; each request is run here on the NavController.
 */
@Composable
fun App() {
    val navController = rememberNavController()
    val navigator = remember { DefaultNavigator() }
    val scope = rememberCoroutineScope()

    // Keyed on the remembered navigator, so collection starts once for the life of App(). Until it
    // runs, a send on the navigator's unbuffered channel waits instead of being lost.
    LaunchedEffect(navigator) {
        navigator.navigationActions.collect { action -> navController.action() }
    }

    NavHost(navController = navController, startDestination = Destination.LoginScreen) {
        composable<Destination.LoginScreen> { LoginScreenContent(it, scope, navigator) }
        composable<Destination.HomeScreen> { HomeScreenContent(it, scope, navigator) }
        composable<Destination.PrinterSettingsScreen> {
            PrinterSettingsScreen(onBackClick = { scope.launch { navigateUp(navigator) } })
        }
    }
}
