/*
 * Wires the login screen's callbacks to navigation: each click launches a coroutine in the
 * supplied scope, which asks the navigator for the home or printer settings destination.
 */
package app.talvirex.gie

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import app.talvirex.gie.ui.navigations.DefaultNavigator
import app.talvirex.gie.ui.navigations.Destination
import app.talvirex.gie.ui.screens.login.LoginScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each lambda is remembered with scope and navigator as keys, so recomposition reuses it; the
 * settings route sets no popUpTo option.
 */
@Composable
fun AnimatedContentScope.LoginScreenContent(
    backStackEntry: NavBackStackEntry,
    scope: CoroutineScope,
    navigator: DefaultNavigator
) = LoginScreen(
    // Going home drops the login screen from the back stack
    onLoginClick = remember(scope, navigator) { { scope.launch { navigator.navigate(destination = Destination.HomeScreen) { popUpTo(Destination.LoginScreen) { inclusive = true } } } } },
    onSettingsClick = remember(scope, navigator) { { scope.launch { navigator.navigate(destination = Destination.PrinterSettingsScreen) } } }
)
