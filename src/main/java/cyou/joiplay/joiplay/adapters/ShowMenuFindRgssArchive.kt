/*
 * Returns the nullable File that LauncherUtils.findRgssArchive gives for the game's folder.
 */
package cyou.joiplay.joiplay.adapters

import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.LauncherUtils
import java.io.File

fun showMenuFindRgssArchive(item: Game): File? {
    return LauncherUtils.findRgssArchive(File(item.folder))
}
