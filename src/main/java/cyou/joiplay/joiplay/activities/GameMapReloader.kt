/*
 * Rebuilds the game map from the launcher's game list, keeps only games whose folder exists, saves
 * the map and installs it as the app-wide map.
 */
package cyou.joiplay.joiplay.activities

import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.models.GameMap
import cyou.joiplay.joiplay.models.save
import cyou.joiplay.joiplay.utilities.LauncherUtils
import java.io.File
import java.util.LinkedHashMap

internal suspend fun reloadGameMap() {
    val games = LauncherUtils.getGameListAsync()
    // Keep only games whose folder still exists
    val map = LinkedHashMap<String, Game>()
    for (game in games.filterIsInstance<Game>()) {
        if (File(game.folder).exists())
            // A repeated id overwrites the earlier game but keeps its first position in the
            // LinkedHashMap.
            map[game.id] = game
    }
    val gameMap = GameMap(map)
    gameMap.save()
    JoiPlay.gameMap = gameMap
}
