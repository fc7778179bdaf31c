/*
 * Gives process-wide app objects that are created lazily. Each getter fills its JoiPlay static
 * field on the first call and returns that same instance afterwards, and one getter builds the
 * configuration directory under the app's files directory.
 */
package app.config

import android.util.Log
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.models.GameMap
import cyou.joiplay.joiplay.models.GameMapLoader
import cyou.joiplay.joiplay.models.SettingsFactory
import cyou.joiplay.joiplay.utilities.AppConstants
import cyou.joiplay.joiplay.utilities.RuntimeDetector
import java.io.File

object GlobalStore {
    @JvmStatic
    fun getConfigurationDir(): File {
        // JoiPlay.appContext must be set before the first call, or the !! throws.
        val configDir = File(JoiPlay.appContext!!.filesDir.absolutePath + "/configuration")
        try {
            if (!configDir.exists()) {
                configDir.mkdirs()
            }
        } catch (e: Exception) {
            // A failure to create the directory is only logged, so the returned File may not
            // exist.
            Log.d(
                "JoiPlay",
                Log.getStackTraceString(e)
            )
        }
        return configDir
    }

    @JvmStatic
    fun getUtility(): AppConstants {
        if (JoiPlay.appConstants == null) {
            JoiPlay.appConstants = AppConstants.INSTANCE
        }
        return JoiPlay.appConstants!!
    }

    @JvmStatic
    fun getGameMap(): GameMap {
        if (JoiPlay.gameMap == null) {
            JoiPlay.gameMap = GameMapLoader.INSTANCE.load()
        }
        return JoiPlay.gameMap!!
    }

    @JvmStatic
    fun getHelper(): RuntimeDetector {
        if (JoiPlay.runtimeDetector == null) {
            // This also reads appContext through !!, so it has the same precondition as
            // getConfigurationDir.
            JoiPlay.runtimeDetector = RuntimeDetector(JoiPlay.appContext!!)
        }
        return JoiPlay.runtimeDetector!!
    }

    @JvmStatic
    fun getSettings(): Settings {
        if (JoiPlay.settings == null) {
            JoiPlay.settings = SettingsFactory.load()
        }
        return JoiPlay.settings!!
    }
}
