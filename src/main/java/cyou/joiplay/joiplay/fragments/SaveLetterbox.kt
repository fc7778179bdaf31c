/*
 * Writes the letterbox option picked by list index into the settings' ruffle map under
 * "letterbox", then saves the settings through SettingsFactory.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * With three keys, index 5 becomes 2; only the upper bound is clamped.
 */
internal suspend fun CoroutineScope.saveLetterbox(
    settingsRef: Ref.ObjectRef<Settings>,
    letterboxKeys: List<String>,
    index: Int
) {
    // An index past the end falls back to the last key
    settingsRef.element.ruffle["letterbox"] =
        primitiveDataOf(letterboxKeys[index.coerceAtMost(letterboxKeys.size - 1)])
    SettingsFactory.save(settingsRef.element, null)
}
