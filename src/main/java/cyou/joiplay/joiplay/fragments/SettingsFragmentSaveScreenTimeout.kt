/*
 * Stores the timeout that matches the chosen label into the app settings group, then saves the
 * whole Settings object.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.PrimitiveData
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref

internal fun SettingsFragment.saveScreenTimeout(
    settings: Ref.ObjectRef<Settings>,
    timeoutMap: Map<String, Int>,
    text: CharSequence,
) {
    // A label missing from timeoutMap stores 0 rather than failing.
    settings.element.app["screenTimeout"] = when (val selected = timeoutMap[text]) {
        null -> primitiveDataOf(0)
        else -> PrimitiveData(selected, null, null)
    }
    SettingsFactory.save(settings.element, null)
}
