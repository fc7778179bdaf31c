package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import primitives.intPrimitive

fun saveBtnOpacity(settings: Settings, values: List<String>, index: Int) {
    // toInt() throws NumberFormatException if the selected entry is not a whole number, and then
    // nothing is saved.
    settings.gamepad["btnOpacity"] = intPrimitive(StringHelpers.getClamped(1, index, values).toInt())
    SettingsFactory.save(settings, null)
}
