/*
 * Copies the bundled asset renpy/xde.rpy into the game's "game" subfolder, replacing any file of
 * that name, then launches the game with an empty extras bundle and a fixed flag value.
 */
package cyou.joiplay.joiplay.adapters

import android.os.Bundle
import android.view.View
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.LauncherUtils
import java.io.File

fun installXdeRpy(view: View, item: Game) {
    val extras = Bundle()

    // Both streams are closed by use even if copying fails; if the "game" subfolder does not
    // exist, opening the output stream throws and the game is not launched.
    view.context.assets.open("renpy/xde.rpy").use { input ->
        File(item.folder + "/game/" + "xde.rpy").outputStream().use { input.copyTo(it) }
    }

    LauncherUtils.launchGame(
        view.context,
        item,
        extras,
        16777216
    )
}
