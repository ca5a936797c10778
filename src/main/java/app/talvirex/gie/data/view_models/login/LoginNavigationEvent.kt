/*
 * Sealed, so a when over these navigation events needs exactly two branches.
 */
package app.talvirex.gie.data.view_models.login

sealed interface LoginNavigationEvent {
    data object NavigateToHome : LoginNavigationEvent

    data object NavigateToLogin : LoginNavigationEvent
}
