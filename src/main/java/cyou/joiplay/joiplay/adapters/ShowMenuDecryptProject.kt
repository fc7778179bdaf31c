package cyou.joiplay.joiplay.adapters

import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.FileUtils2
import cyou.joiplay.joiplay.utilities.decryptProject

/**
 * Returns whatever decryptProject reports for this game's folder and type.
 */
fun showMenuDecryptProject(item: Game): Boolean {
    return FileUtils2.decryptProject(item.folder, item.type)
}
