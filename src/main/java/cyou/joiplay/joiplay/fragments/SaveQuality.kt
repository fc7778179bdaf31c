/*
 * Puts the quality key selected by index into the ruffle map of the referenced settings under
 * "quality" and saves them.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * For two keys, index 4 clamps to 1, while lower indices stay as given.
 */
internal suspend fun CoroutineScope.saveQuality(
    settingsRef: Ref.ObjectRef<Settings>,
    qualityKeys: List<String>,
    index: Int
) {
    // An index past the end falls back to the last key
    settingsRef.element.ruffle["quality"] =
        primitiveDataOf(qualityKeys[index.coerceAtMost(qualityKeys.size - 1)])
    SettingsFactory.save(settingsRef.element, null)
}
