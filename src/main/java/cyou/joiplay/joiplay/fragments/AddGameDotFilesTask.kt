/*
 * Creates empty .nomedia and .noscan files beside the given file, ignoring any error.
 */
package cyou.joiplay.joiplay.fragments

import java.io.File

object AddGameDotFilesTask {
    fun run(file: File) {
        try {
            File(file.parent + "/.nomedia").createNewFile()
            File(file.parent + "/.noscan").createNewFile()
        } catch (ignored: Exception) {
        }
    }
}
