/*
 * Resets settings to freshly loaded defaults; the global JoiPlay.settings and the caller's
 * reference then share one object, which is saved for the fragment's current game.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadDefaultSettings(
    settings: Ref.ObjectRef<Settings>,
    fragment: SettingsFragment
) {
    val newSettings = SettingsFactory.loadDefault()
    JoiPlay.settings = newSettings
    settings.element = newSettings
    SettingsFactory.save(newSettings, fragment.currentGame)
}
