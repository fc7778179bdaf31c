package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory

fun saveBKeyCode(settings: Settings, keyCodes: List<String>, index: Int) {
    val gamepad = settings.gamepad
    // A fresh StringBuilder per call means no prefix text carries over from an earlier save.
    StringHelpers.putKeyCode(StringBuilder("KEYCODE_"), StringHelpers.getClamped(1, index, keyCodes) as String, gamepad, "bKeyCode1")
    SettingsFactory.save(settings, null)
}
