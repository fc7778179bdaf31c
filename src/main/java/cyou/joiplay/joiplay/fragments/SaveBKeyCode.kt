/*
 * Two overloads store the key code picked by index in the gamepad settings and then save. The
 * holder version writes "bKeyCode"; the plain version writes "bKeyCode1".
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref

internal fun saveBKeyCode(
    settings: Ref.ObjectRef<Settings>,
    keyCodes: List<String>,
    index: Int
) {
    StringHelpers.putKeyCode(StringBuilder("KEYCODE_"), StringHelpers.getClamped(1, index, keyCodes) as String, settings.element.gamepad, "bKeyCode")
    SettingsFactory.save(settings.element, null)
}

/**
 * Takes Settings directly instead of reading it from a Ref.ObjectRef holder.
 */
fun saveBKeyCode(settings: Settings, keyCodes: List<String>, index: Int) {
    val gamepad = settings.gamepad
    StringHelpers.putKeyCode(StringBuilder("KEYCODE_"), StringHelpers.getClamped(1, index, keyCodes) as String, gamepad, "bKeyCode1")
    SettingsFactory.save(settings, null)
}
