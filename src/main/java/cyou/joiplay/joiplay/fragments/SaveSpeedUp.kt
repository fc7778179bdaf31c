/*
 * Sets the rpg "speedUp" entry to the string picked from speedUpValues by index, wrapped by
 * primitiveDataOf, then saves the settings.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref
import cyou.joiplay.commons.models.primitiveDataOf

internal fun saveSpeedUp(
    settings: Ref.ObjectRef<Settings>,
    speedUpValues: List<String>,
    index: Int
) {
    settings.element.rpg["speedUp"] =
        primitiveDataOf(StringHelpers.getClamped(1, index, speedUpValues) as String)
    // Saving follows the assignment, so the new value is included.
    SettingsFactory.save(settings.element, null)
}
