/*
 * Writes the inverse of the flag into the app settings' layoutAnimations entry and saves them,
 * printing any failure.
 */
package cyou.joiplay.joiplay.fragments

import app.config.GlobalStore
import cyou.joiplay.joiplay.models.SettingsFactory
import cyou.joiplay.commons.models.primitiveDataOf

private suspend fun disableAnimations(
    disabled: Boolean,
) {
    try {
        val settings = GlobalStore.getSettings()
        // Inverted: disabled = true stores false.
        settings.app.put(
            "layoutAnimations", primitiveDataOf(!disabled),
        )

        SettingsFactory.save(
            settings, null,
        )
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
