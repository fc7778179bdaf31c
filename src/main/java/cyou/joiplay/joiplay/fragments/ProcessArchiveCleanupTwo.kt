/*
 * Removes the game entry's folder with all its contents, ignoring exceptions and
 * deleteRecursively's false result.
 */
package cyou.joiplay.joiplay.fragments

import java.io.File

private suspend fun processArchiveCleanupTwo(
    fragment: LauncherFragment,
) {
    try {
        val tempDir = File(fragment.gameEntry.folder)
        tempDir.deleteRecursively()
    } catch (e: Exception) {
        // Cleanup failures are ignored
    }
}
