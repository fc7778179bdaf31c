/*
 * Sets the rpg "fontScale" entry to the string picked from fontScaleValues by index, wrapped by
 * primitiveDataOf, then saves the settings.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref
import cyou.joiplay.commons.models.primitiveDataOf

internal fun saveFontScale(
    settings: Ref.ObjectRef<Settings>,
    fontScaleValues: List<String>,
    index: Int
) {
    // The cast to String throws if getClamped returns anything else.
    settings.element.rpg["fontScale"] =
        primitiveDataOf(StringHelpers.getClamped(1, index, fontScaleValues) as String)
    SettingsFactory.save(settings.element, null)
}
