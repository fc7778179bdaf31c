/*
 * Parses the list entry that getClamped picks with index as an integer, stores it under gamepad
 * "btnOpacity", then saves the settings.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import cyou.joiplay.commons.models.primitiveDataOf

fun saveBtnOpacity(settings: Settings, values: List<String>, index: Int) {
    // toInt throws NumberFormatException if the picked entry isn't an integer string.
    settings.gamepad["btnOpacity"] = primitiveDataOf((StringHelpers.getClamped(1, index, values) as String).toInt())
    SettingsFactory.save(settings, null)
}
