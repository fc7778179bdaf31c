package cyou.joiplay.joiplay.adapters

import android.view.View
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.utilities.LauncherUtils
import cyou.joiplay.joiplay.utilities.logUtilsLog2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A tap on a game card (GameActionClickListener kind 0): launches the game through
 * LauncherUtils.launchGame on the main thread (it may show a dialog). A failed launch is logged
 * and the runtime notice for the game's engine is shown, as the menu's launch entries do.
 */
suspend fun onBindViewHolderLaunch(game: Game, adapter: GameListAdapter, view: View) {
    withContext(Dispatchers.Main) {
        try {
            LauncherUtils.launchGame(view.context, game)
        } catch (e: Exception) {
            JoiPlay.appContext.logUtilsLog2("Launcher : Unknown game type.")
            LauncherUtils.showRuntimeNotice(view.context, game.type)
        }
    }
}
