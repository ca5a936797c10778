/*
 * Suspending wrapper returning whatever the navigator's navigateUp returns.
 */
package app.talvirex.gie

import app.talvirex.gie.ui.navigations.DefaultNavigator

suspend fun navigateUp(
    navigator: DefaultNavigator
) = navigator.navigateUp()
