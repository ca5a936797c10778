/*
 * Covers the login form's rules: searching the pickers, filtering the phone input and the allowed
 * hours. Each test fills only what it needs and checks the form itself, without starting a day.
 */
package app.talvirex.gie

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Test

class LoginScreenTest : AppTest() {
    private val pikine = "L2 : Pikine - Guédiawaye"
    private val thies = "L3 : Thiès - Mbour"

    /**
     * Targets the search box of whichever picker is open. Replacing the text clears the previous
     * query, so each search stands alone.
     */
    private fun search(query: String) = compose.onNodeWithText("Rechercher").performTextReplacement(query)

    @Test
    fun routeAndBusAreSearchedAndChosen() {
        launch()
        compose.onNodeWithText("Trajet").performClick()
        waitFor(ROUTE)
        // By either end or by id, whatever the case.
        search("RUFIS")
        compose.onNodeWithText(ROUTE).assertExists()
        compose.onNodeWithText(pikine).assertDoesNotExist()
        search("pikine")
        compose.onNodeWithText(pikine).assertExists()
        compose.onNodeWithText(ROUTE).assertDoesNotExist()
        // No place name contains l3, so only the id L3 matches, leaving just the third route.
        search("l3")
        compose.onNodeWithText(pikine).assertDoesNotExist()
        compose.onNodeWithText(thies).performClick()

        compose.onNodeWithText("Bus").performClick()
        waitFor(BUS)
        // A fragment of the plate narrows the bus list too.
        search("5678")
        compose.onNodeWithText(BUS).assertDoesNotExist()
        compose.onNodeWithText("DK-5678-B").performClick()

        // The field keeps its label and gains the chosen value, so it is still found by its label
        // and hasText checks the value.
        compose.onNodeWithText("Trajet").assert(hasText(thies))
        compose.onNodeWithText("Bus").assert(hasText("DK-5678-B"))
    }

    @Test
    fun phoneTakesUpToNineDigitsStartingWithSeven() {
        launch()
        val phone = compose.onNodeWithText("Numéro")
        phone.performTextInput("6")
        // A first digit other than 7 is refused.
        phone.assert(hasText(""))
        phone.performTextInput("7a")
        // The input 7a is refused whole rather than cut down to 7: one bad character rejects the
        // entire change.
        phone.assert(hasText(""))
        phone.performTextInput(PHONE)
        phone.performTextInput("8")
        // The nine-digit phone is accepted, and a tenth digit is refused, leaving it unchanged.
        phone.assert(hasText(PHONE))
    }

    @Test
    fun atTwentyThreeTheDayCannotStart() {
        // The hour is set before launch(), and the form is still filled, so the hour alone is what
        // blocks the start.
        setHourOfDay(23)
        launch()
        fillLoginForm()

        compose.onNodeWithText("Connexion autorisée uniquement entre 05h et 23h").assertIsDisplayed()
        compose.onNodeWithText("Commencer la journée").assertIsNotEnabled()
    }

    @Test
    fun atFiveTheDayCanStart() {
        setHourOfDay(5)
        launch()
        fillLoginForm()

        // At 5 the warning is gone and the button is enabled, so 5 is allowed while 23 is not.
        compose.onNodeWithText("Connexion autorisée uniquement entre 05h et 23h").assertDoesNotExist()
        compose.onNodeWithText("Commencer la journée").assertIsEnabled()
    }
}
