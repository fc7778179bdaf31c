/*
 * Decrypts the game's folder according to its type and returns the Boolean result from FileUtils.
 */
package cyou.joiplay.joiplay.adapters

import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.FileUtils

fun showMenuDecryptProject(item: Game): Boolean {
    return FileUtils.decryptProject(item.folder, item.type)
}
