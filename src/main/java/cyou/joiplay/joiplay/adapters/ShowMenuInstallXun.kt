/*
 * Writes one of two bundled scripts into the game folder as xun.rpy, then launches the game. The
 * script is chosen from the major number in game/script_version.txt. When that file is missing or
 * cannot be read, the choice comes from EngineDetector.hasVersion2Lib instead.
 */
package cyou.joiplay.joiplay.adapters

import android.os.Bundle
import android.view.View
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.LauncherUtils
import app.detect.EngineDetector
import java.io.File

fun showMenuInstallXun(item: Game, view: View) {
    val extras = Bundle()
    val extractPath = item.folder + "/game/xun.rpy"

    // True selects renpy/xun1.rpy and false selects renpy/xun2.rpy.
    var engineVersion: Boolean
    
    // 读取版本文件
    val versionFile = java.io.File("${item.folder}/game/script_version.txt")
    if (versionFile.exists()) {
        try {
            val versionStr = versionFile.readText().trim()
            // For example, "(7, 4, 11)" becomes "7, 4, 11", parts[0] is "7", and 7 < 8 gives true.
            // split always yields at least one element, and a non-numeric first part defaults to
            // 8, which gives false.
            val cleanStr = versionStr.replace("(", "").replace(")", "")
            val parts = cleanStr.split(",")
            val major = parts[0].toIntOrNull() ?: 8
            
            engineVersion = major < 8
        } catch (e: Exception) {
            engineVersion = EngineDetector.hasVersion2Lib(item.folder)
        }
    } else {
        engineVersion = EngineDetector.hasVersion2Lib(item.folder)
    }

    val extractEngine = if (engineVersion) {
        "renpy/xun1.rpy"
    } else {
        "renpy/xun2.rpy"
    }

    // The copy overwrites any existing xun.rpy and must finish before the launch below.
    view.context.assets.open(extractEngine).use { inputStream ->
        File(extractPath).outputStream().use { outputStream ->
            inputStream.copyTo(outputStream, 8 * 1024)
        }
    }

    LauncherUtils.launchGame(view.context, item, extras, 16777216)
}
