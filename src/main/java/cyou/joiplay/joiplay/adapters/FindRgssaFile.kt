/*
 * Searches the game's folder for an RGSS archive and stores the result, possibly null, in the
 * shared holder.
 */
package cyou.joiplay.joiplay.adapters

import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.LauncherUtils
import java.io.File
import kotlin.jvm.internal.Ref

suspend fun findRgssaFile(rgssaFile: Ref.ObjectRef<File?>, item: Game) {
    rgssaFile.element = LauncherUtils.findRgssArchive(
        File(item.folder)
    )
}
