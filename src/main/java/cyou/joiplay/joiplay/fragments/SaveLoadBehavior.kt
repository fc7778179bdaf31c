/*
 * Stores the load-behaviour key chosen by list index into the settings' ruffle map under
 * "loadBehavior", then saves the whole settings object.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Given four keys, index 9 maps to 3; a negative index is passed through unchanged.
 */
internal suspend fun CoroutineScope.saveLoadBehavior(
    settingsRef: Ref.ObjectRef<Settings>,
    loadBehaviorKeys: List<String>,
    index: Int
) {
    // An index past the end falls back to the last key
    settingsRef.element.ruffle["loadBehavior"] =
        primitiveDataOf(loadBehaviorKeys[index.coerceAtMost(loadBehaviorKeys.size - 1)])
    SettingsFactory.save(settingsRef.element, null)
}
