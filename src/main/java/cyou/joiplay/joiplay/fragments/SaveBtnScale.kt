/*
 * Parses the list entry that getClamped picks with index as an integer, stores it under gamepad
 * "btnScale", then saves the settings.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import cyou.joiplay.commons.models.primitiveDataOf

fun saveBtnScale(settings: Settings, values: List<String>, index: Int) {
    settings.gamepad["btnScale"] = primitiveDataOf((StringHelpers.getClamped(1, index, values) as String).toInt())
    // Saving after the map write makes the save see the new scale.
    SettingsFactory.save(settings, null)
}
