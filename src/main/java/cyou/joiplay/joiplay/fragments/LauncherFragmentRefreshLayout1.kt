/*
 * Saves the chosen launcher layout mode by its enum name under the app setting "layoutMode" and
 * persists the settings. Failures are only printed.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.Settings
import app.config.GlobalStore
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.joiplay.models.SettingsFactory

internal fun LauncherFragment.saveLayoutMode(tmpLayout: LauncherFragment.LayoutMode) {
    try {
        val settings: Settings = GlobalStore.getSettings()
        settings.app["layoutMode"] = primitiveDataOf(tmpLayout.name)
        SettingsFactory.save(settings, null)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
