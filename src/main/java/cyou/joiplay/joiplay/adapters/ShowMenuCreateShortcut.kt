/*
 * Asks LauncherUtils to create a launcher shortcut for the given game, using the context of the
 * tapped view.
 */
package cyou.joiplay.joiplay.adapters

import android.view.View
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.LauncherUtils

fun showMenuCreateShortcut(view: View, item: Game) {
    LauncherUtils.createShortcut(
        view.context,
        item
    )
}
