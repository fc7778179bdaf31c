/*
 * Registers a game in the shared game map after marking its folder with .nomedia and .nosearch
 * files, then rebuilds the fragment's game list and posts a refresh to the UI thread. The entry's
 * id must be filled in before the map write, since the map is keyed by it. The returned file comes
 * from an RGSS archive search in the game folder.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.joiplay.utilities.logUtilsLog2
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.JoiPlay
import app.config.GlobalStore
import cyou.joiplay.joiplay.models.save
import cyou.joiplay.joiplay.utilities.LauncherUtils
import java.io.File

fun addGameEntry(fragment: LauncherFragment, executablePath: String): File? {
    // Create .nomedia and .nosearch in the game folder
    try {
        val nomedia = File("${fragment.gameEntry.folder}/.nomedia")
        val noSearch = File("${fragment.gameEntry.folder}/.nosearch")
        // Each file is created only when missing; any failure is logged and registration still
        // goes on.
        if (!nomedia.exists()) nomedia.createNewFile()
        if (!noSearch.exists()) noSearch.createNewFile()
    } catch (e: Exception) {
        JoiPlay.appContext.logUtilsLog2("Could not create dot files.")
    }

    if (fragment.gameEntry.id.isBlank()) {
        fragment.gameEntry.id = LauncherUtils.makeUniqueId(fragment.gameEntry.title)
    }

    val entry = fragment.gameEntry
    val newGame = Game(
        entry.title,
        entry.id,
        entry.folder,
        executablePath,
        entry.icon,
        entry.version,
        entry.type,
        false,
        System.currentTimeMillis(),
        0
    )

    // Update gameMap singleton
    val gameMap = GlobalStore.getGameMap()
    gameMap.map[fragment.gameEntry.id] = newGame
    gameMap.save()

    // Points the app-wide reference at the map that was just saved.
    JoiPlay.gameMap = gameMap

    // Update the games list and notify the UI thread
    fragment.games.clear()
    fragment.games.addAll(gameMap.map.values)
    fragment.postToUi { refresh(fragment) }

    return LauncherUtils.findRgssArchive(File(fragment.gameEntry.folder))
}

internal fun refresh(fragment: LauncherFragment) {
    fragment.postDeferredUpdate()
}
