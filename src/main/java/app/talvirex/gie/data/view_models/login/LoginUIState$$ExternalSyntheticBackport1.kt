/*
 * Declares an empty final class with no fields or methods.
 */
package app.talvirex.gie.data.view_models.login

public final /* synthetic */ class `LoginUIState$$ExternalSyntheticBackport1` {
}
