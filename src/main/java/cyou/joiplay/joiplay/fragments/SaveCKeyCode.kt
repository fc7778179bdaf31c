/*
 * Passes a "KEYCODE_" StringBuilder, the entry that getClamped picks from keyCodes, the gamepad
 * map and key "cKeyCode1" to putKeyCode, then saves.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory

fun saveCKeyCode(settings: Settings, keyCodes: List<String>, index: Int) {
    val gamepad = settings.gamepad
    // The cast throws ClassCastException if getClamped returns something other than a String.
    StringHelpers.putKeyCode(StringBuilder("KEYCODE_"), StringHelpers.getClamped(1, index, keyCodes) as String, gamepad, "cKeyCode1")
    SettingsFactory.save(settings, null)
}
