/*
 * Wires the home screen's two click callbacks to navigation: each click launches a coroutine in
 * the given scope, which asks the navigator for either the login or the printer settings
 * destination.
 */
package app.talvirex.gie

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import app.talvirex.gie.ui.navigations.DefaultNavigator
import app.talvirex.gie.ui.navigations.Destination
import app.talvirex.gie.ui.screens.home.HomeScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Remembering each lambda keyed on scope and navigator keeps it stable across recompositions until
 * either changes; settings gets no popUpTo option.
 */
@Composable
fun AnimatedContentScope.HomeScreenContent(
    backStackEntry: NavBackStackEntry,
    scope: CoroutineScope,
    navigator: DefaultNavigator
) = HomeScreen(
    // Going to login drops the home screen from the back stack
    onFinishDayClick = remember(scope, navigator) { { scope.launch { navigator.navigate(destination = Destination.LoginScreen) { popUpTo(Destination.HomeScreen) { inclusive = true } } } } },
    onSettingsClick = remember(scope, navigator) { { scope.launch { navigator.navigate(destination = Destination.PrinterSettingsScreen) } } }
)
