/*
 * Passes a "KEYCODE_" StringBuilder, the entry that getClamped picks from values, the gamepad map
 * and key "clKeyCode1" to putKeyCode, then saves.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory

fun saveClKeyCode(settings: Settings, values: List<String>, index: Int) {
    val gamepad = settings.gamepad
    StringHelpers.putKeyCode(StringBuilder("KEYCODE_"), StringHelpers.getClamped(1, index, values) as String, gamepad, "clKeyCode1")
    // Save runs after putKeyCode, so it sees any change that putKeyCode made to the map.
    SettingsFactory.save(settings, null)
}
