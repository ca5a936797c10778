/*
 * Checks that a fresh launch opens the login screen with its logo, title, three fields and start
 * button all actually displayed, not merely present in the tree.
 */
package app.talvirex.gie

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Test

class LaunchTest : AppTest() {
    @Test
    fun startsOnTheLoginScreen() {
        launch()

        compose.onNodeWithContentDescription("Logo").assertIsDisplayed()
        for (text in listOf("Talvirex", "Numéro", "Trajet", "Bus", "Commencer la journée")) {
            compose.onNodeWithText(text).assertIsDisplayed()
        }
        // What the screen shows, for the README's start command.
        println(compose.onRoot().printToString())
    }
}
