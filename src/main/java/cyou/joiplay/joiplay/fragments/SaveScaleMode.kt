/*
 * Records the scale-mode key chosen by index in the settings' ruffle map under "scaleMode" and
 * then saves the settings.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * With five keys, index 7 yields 4; no lower bound is applied.
 */
internal suspend fun CoroutineScope.saveScaleMode(
    settingsRef: Ref.ObjectRef<Settings>,
    scaleModeKeys: List<String>,
    index: Int
) {
    // An index past the end falls back to the last key
    settingsRef.element.ruffle["scaleMode"] =
        primitiveDataOf(scaleModeKeys[index.coerceAtMost(scaleModeKeys.size - 1)])
    SettingsFactory.save(settingsRef.element, null)
}
