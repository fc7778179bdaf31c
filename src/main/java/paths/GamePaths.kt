package paths

import cyou.joiplay.commons.models.Game

/**
 * Paths inside a game's folder.
 */
object GamePaths {
    /** The game's folder followed by [relative] (which starts with a separator), built in [builder]. */
    fun resolvePath(game: Game, builder: StringBuilder, relative: String): String =
        builder.append(game.folder).append(relative).toString()
}
