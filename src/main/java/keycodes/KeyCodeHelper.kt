package keycodes

import android.view.KeyEvent
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.commons.models.Settings

/**
 * Names of the on-screen gamepad's keys as the settings screen lists them.
 */
object KeyCodeHelper {
    /**
     * The name of the key code stored under key in the gamepad section (defaultCode when absent),
     * without prefix: 54 gives "Z" for the prefix "KEYCODE_". nullCheckMessage labels the check
     * that the name exists.
     */
    @JvmStatic
    fun keyCodeName(
        settings: Settings,
        key: String,
        defaultCode: Int,
        nullCheckMessage: String,
        prefix: String
    ): String {
        val name = checkNotNull(
            KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.gamepad, key, defaultCode))
        ) { nullCheckMessage }
        return name.removePrefix(prefix)
    }
}
