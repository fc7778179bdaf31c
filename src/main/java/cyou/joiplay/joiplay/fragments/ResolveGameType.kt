/*
 * Sets the entry's type by inspecting its folder and executable in a suspending call.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.joiplay.utilities.FileUtils
import java.io.File

suspend fun resolveGameType(entry: SimpleGameEntry) {
    val exe = File(entry.executable)
    val folder = File(entry.folder)
    entry.type = FileUtils.findGameTypeAsync(folder, exe)
}
