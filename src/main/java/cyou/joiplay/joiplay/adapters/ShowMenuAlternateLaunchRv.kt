/*
 * Launches the game with a Bundle whose "customScript" entry names rv.rb, which is the same
 * request that showMenuLaunchRv sends.
 */
package cyou.joiplay.joiplay.adapters

import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.utilities.logUtilsLog2
import android.os.Bundle
import android.view.View
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.LauncherUtils

fun showMenuAlternateLaunchRv(view: View, item: Game) {
    val extras = Bundle().apply {
        putString("customScript", "rv.rb")
    }

    // Any exception from the launch is caught here, not only an unknown type. It is logged, and
    // the runtime notice for item.type is shown.
    try {
        LauncherUtils.launchGame(view.context, item, extras)
    } catch (e: Exception) {
        JoiPlay.appContext.logUtilsLog2("Launcher : Unknown game type.")
        LauncherUtils.showRuntimeNotice(view.context, item.type)
    }
}
