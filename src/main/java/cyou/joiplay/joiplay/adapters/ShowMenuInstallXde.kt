/*
 * Copies the bundled renpy/xde.rpy asset into the game's game folder, then launches the game with
 * an empty Bundle and an extra numeric argument.
 */
package cyou.joiplay.joiplay.adapters

import android.os.Bundle
import android.view.View
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.LauncherUtils
import java.io.File

fun showMenuInstallXde(view: View, item: Game) {
    val extras = Bundle()
    // The copy replaces any existing xde.rpy and finishes before the launch. An I/O failure
    // propagates to the caller, so the launch never happens.
    view.context.assets.open("renpy/xde.rpy").use { inputStream ->
        File(item.folder + "/game/xde.rpy").outputStream().use { outputStream ->
            inputStream.copyTo(outputStream, 8 * 1024)
        }
    }

    LauncherUtils.launchGame(view.context, item, extras, 16777216)
}
