package cyou.joiplay.joiplay.fragments

import cyou.joiplay.joiplay.utilities.logUtilsLog2
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.JoiPlay
import app.config.GlobalStore
import cyou.joiplay.joiplay.models.save
import cyou.joiplay.joiplay.utilities.LauncherUtils
import java.io.File

fun addGameEntry(fragment: LauncherFragment, executablePath: String): File? {
    val source = fragment

    // Create .nomedia and .nosearch in the game folder
    try {
        val nomedia = File("${source.gameEntry.folder}/.nomedia")
        val noSearch = File("${source.gameEntry.folder}/.nosearch")
        if (!nomedia.exists()) nomedia.createNewFile()
        if (!noSearch.exists()) noSearch.createNewFile()
    } catch (e: Exception) {
        JoiPlay.appContext.logUtilsLog2("Could not create dot files.")
    }

    // An id is made only when blank, so re-adding an entry replaces its existing map value.
    if (source.gameEntry.id.isBlank()) {
        source.gameEntry.id = LauncherUtils.makeUniqueId(source.gameEntry.title)
    }

    val entry = source.gameEntry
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
    gameMap.map[source.gameEntry.id] = newGame
    // Saved before the list is rebuilt, so the UI shows what was persisted.
    gameMap.save()

    JoiPlay.gameMap = gameMap

    // Update the games list and notify the UI thread
    source.games.clear()
    // The list is rebuilt from every game in the map, in map order.
    source.games.addAll(gameMap.map.values)
    source.postToUi { refresh(source) }

    // The result may be null when the folder has no RGSS archive.
    return LauncherUtils.findRgssArchive(File(source.gameEntry.folder))
}

internal fun refresh(fragment: LauncherFragment) {
    val f = fragment
    f.postDeferredUpdate()
}
