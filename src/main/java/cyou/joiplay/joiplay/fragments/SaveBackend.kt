package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import cyou.joiplay.commons.models.primitiveDataOf

/**
 * With three keys, index 5 stores rendererKeys[2]; an empty list or a negative index still throws.
 */
fun saveBackend(settings: Settings, rendererKeys: List<String>, index: Int) {
    // An index past the end falls back to the last renderer key
    settings.ruffle["backend"] = primitiveDataOf(rendererKeys[index.coerceAtMost(rendererKeys.size - 1)])
    SettingsFactory.save(settings, null)
}
