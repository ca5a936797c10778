/*
 * Shows the driver greeting block on a screen: a fixed "Bonjour," line, the driver's name in bold,
 * and a secondary-colored role line with the driver's custom ID. The component works while the
 * driver is still null. In that case the name line shows "Chargement..." and the role line keeps
 * only its "Chauffeur - " prefix.
 */
package app.talvirex.gie.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import app.talvirex.gie.data.models.Driver

@Composable
fun DriverInfoSection(driver: Driver?) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Bonjour,",
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = driver?.name ?: "Chargement...",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold
        )

        // With a null driver, the ID falls back to an empty string, leaving the text as "Chauffeur
        // - ".
        Text(
            text = "Chauffeur - ${driver?.customId ?: ""}",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.secondary
        )
    }
}
