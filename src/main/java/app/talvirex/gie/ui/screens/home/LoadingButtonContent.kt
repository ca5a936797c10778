/*
 * Reading value here subscribes this composable to the state, so the content switches between a 24
 * dp white spinner and the caller's label whenever loading changes.
 */
package app.talvirex.gie.ui.screens.home

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.talvirex.gie.data.view_models.login.LoginUIState

/**
 * A spinner in place of the button's label while the state is loading.
 */
@Composable
fun State<LoginUIState>.LoadingButtonContent(label: @Composable () -> Unit) {
    if (value.loading) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White)
    } else {
        label()
    }
}
