/*
 * Asks the launcher utilities to create a home-screen shortcut for the game, using the view's
 * context.
 */
package cyou.joiplay.joiplay.adapters

import android.view.View
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.LauncherUtils

fun createShortcutFromView(
    view: View,
    item: Game
) {
    LauncherUtils.createShortcut(view.context, item)
}
