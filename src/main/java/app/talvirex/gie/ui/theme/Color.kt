/*
 * Shared fill color for the grid's buttons, the scan button and the back button.
 */
package app.talvirex.gie.ui.theme

import androidx.compose.ui.graphics.Color

val talvirexPrimary = Color(0xFF0D47A1)
