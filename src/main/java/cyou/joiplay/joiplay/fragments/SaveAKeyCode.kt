/*
 * Stores the key code picked from keyCodes by index under the gamepad entry "aKeyCode", then saves
 * the settings.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref

internal fun saveAKeyCode(
    settings: Ref.ObjectRef<Settings>,
    keyCodes: List<String>,
    index: Int
) {
    StringHelpers.putKeyCode(StringBuilder("KEYCODE_"), StringHelpers.getClamped(1, index, keyCodes) as String, settings.element.gamepad, "aKeyCode")
    // Runs after putKeyCode, so the saved Settings includes the new gamepad entry.
    SettingsFactory.save(settings.element, null)
}
