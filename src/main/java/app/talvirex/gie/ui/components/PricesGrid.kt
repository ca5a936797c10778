/*
 * Lays out the given sections as a two-column grid of identical buttons, each showing the
 * section's number above its price. Tapping one calls onTicketSelected with that exact section
 * object. The enabled flag applies to every button at once, so the caller can lock the whole grid
 * while it loads.
 */
package app.talvirex.gie.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.talvirex.gie.data.models.TicketSection
import app.talvirex.gie.ui.theme.talvirexPrimary

/**
 * One button a section of the day, with its number and price; a tap hands that section on.
 */
@Composable
fun PricesGrid(
    sections: List<TicketSection>,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onTicketSelected: (TicketSection) -> Unit
) {
    // Two fixed columns whatever the width, so three sections fill one full row and a second row
    // holding one button; spacing is 8 dp both ways.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items(sections) { section ->
            Button(
                onClick = { onTicketSelected(section) },
                enabled = enabled,
                colors = ButtonDefaults.buttonColors(containerColor = talvirexPrimary)
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Tests find these buttons by this exact text, as sell("Section 2") does, so
                    // changing the label breaks them. The price line is the price's toString with
                    // FCFA appended, with no formatting.
                    Text(text = "Section ${section.number}", color = Color.White)
                    Text(
                        text = "${section.price} FCFA",
                        color = Color.White,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
