/*
 * Declares an empty final class with no fields or methods.
 */
package app.talvirex.gie.data.view_models.settings

public final /* synthetic */ class `PrinterSettingsState$$ExternalSyntheticBackport0` {
}
