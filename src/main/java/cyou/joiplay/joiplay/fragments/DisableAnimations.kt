package cyou.joiplay.joiplay.fragments

import app.config.GlobalStore
import cyou.joiplay.joiplay.models.SettingsFactory

private suspend fun disableAnimations(
    disabled: Boolean,
) {
    // Any failure is printed and swallowed; the caller is never told.
    try {
        val settings = GlobalStore.settings
        // The stored flag is the inverse, so disabled=true saves layoutAnimations=false.
        settings.app.put(
            "layoutAnimations", !disabled,
        )

        SettingsFactory.save(
            settings, null,
        )
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
