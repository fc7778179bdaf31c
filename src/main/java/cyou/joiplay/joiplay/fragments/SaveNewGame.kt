/*
 * Records a copied game folder as a library entry. It drops .nomedia and .nosearch markers into
 * the folder, builds a Game keyed by searchText and inserts it into a freshly loaded game map.
 * That map is then saved and published through JoiPlay.gameMap, and the fragment's list is
 * refreshed on the UI thread. Finally the RGSS archive found in the folder is handed back to the
 * caller through rgssaFile.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.models.save
import cyou.joiplay.joiplay.utilities.LauncherUtils
import cyou.joiplay.joiplay.utilities.logUtilsLog2
import cyou.joiplay.joiplay.models.GameMapLoader
import java.io.File
import kotlin.jvm.internal.Ref

internal fun LauncherFragment.saveNewGame(
    folder: File,
    gameTitle: String,
    icon: String,
    gameVersion: String,
    gameType: Ref.ObjectRef<String>,
    rgssaFile: Ref.ObjectRef<File?>
) {
    // A failure to create the marker files is only logged, so the game is still saved.
    try {
        val nomedia = File(folder.absolutePath + "/" + ".nomedia")
        val nosearch = File(folder.absolutePath + "/" + ".nosearch")
        if (!nomedia.exists()) nomedia.createNewFile()
        if (!nosearch.exists()) nosearch.createNewFile()
    } catch (e: Exception) {
        JoiPlay.appContext.logUtilsLog2("Could not create dot files.")
    }

    val newGame = Game(
        gameTitle,
        searchText, folder.absolutePath, null, icon,
        gameVersion, gameType.element, true, System.currentTimeMillis(), 0
    )
    val gameMap = GameMapLoader.INSTANCE.load()
    // Reusing an existing searchText replaces that entry instead of adding a duplicate.
    gameMap.map[searchText] = newGame
    gameMap.save()
    JoiPlay.gameMap = gameMap
    // The list is rebuilt from every entry in the map, not just appended to.
    games.clear()
    games.addAll(gameMap.map.values)
    postToUi { refresh(this) }
    rgssaFile.element = LauncherUtils.findRgssArchive(folder)
}
