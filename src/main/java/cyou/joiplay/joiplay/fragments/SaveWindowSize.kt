/*
 * Sets the rpg "windowSize" entry to the string picked from windowSizeValues by index, wrapped by
 * primitiveDataOf, then saves the settings.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref
import cyou.joiplay.commons.models.primitiveDataOf

internal fun saveWindowSize(
    settings: Ref.ObjectRef<Settings>,
    windowSizeValues: List<String>,
    index: Int
) {
    settings.element.rpg["windowSize"] =
        primitiveDataOf(StringHelpers.getClamped(1, index, windowSizeValues) as String)
    // Saving follows the assignment, so the new value is included.
    SettingsFactory.save(settings.element, null)
}
