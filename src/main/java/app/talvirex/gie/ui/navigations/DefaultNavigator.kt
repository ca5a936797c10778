/*
 * Turns navigation requests into NavController lambdas, so callers in any coroutine never touch
 * the NavController.
 */
package app.talvirex.gie.ui.navigations

import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Screens ask for navigation here; App() collects navigationActions and runs each on its
 * NavController.
 */
class DefaultNavigator {
    /**
     * Channel() has no buffer: send waits until App's collector takes the action, and
     * receiveAsFlow hands each action to one collector only.
     */
    private val _navigationActions = Channel<NavController.() -> Unit>()
    val navigationActions = _navigationActions.receiveAsFlow()

    suspend fun navigate(destination: Destination, navOptions: NavOptionsBuilder.() -> Unit = {}) {
        // The lambda's NavController receiver is the nearest one, so navigate here, and navigateUp
        // below, call NavController's methods, not this class's.
        _navigationActions.send { navigate(destination, navOptions) }
    }

    suspend fun navigateUp() {
        _navigationActions.send { navigateUp() }
    }
}
