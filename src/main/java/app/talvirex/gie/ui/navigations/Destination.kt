/*
 * Serializable objects, so App's composable<T> entries can use each type itself as the route.
 */
package app.talvirex.gie.ui.navigations

import kotlinx.serialization.Serializable

/**
 * The app's screens, as type-safe navigation routes.
 */
sealed interface Destination {
    @Serializable
    data object LoginScreen : Destination

    @Serializable
    data object HomeScreen : Destination

    @Serializable
    data object PrinterSettingsScreen : Destination
}
