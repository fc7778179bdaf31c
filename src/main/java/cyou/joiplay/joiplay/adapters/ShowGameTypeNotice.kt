/*
 * Shows the runtime notice for a game's type using its card view's context.
 */
package cyou.joiplay.joiplay.adapters

import android.view.View
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.LauncherUtils

fun showGameTypeNotice(itemView: View, item: Game) {
    LauncherUtils.showRuntimeNotice(itemView.context, item.type)
}
