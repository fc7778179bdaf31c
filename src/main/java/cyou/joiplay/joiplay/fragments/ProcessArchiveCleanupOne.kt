/*
 * Recursively deletes the game entry's folder, ignoring both thrown errors and a false result from
 * partial deletion.
 */
package cyou.joiplay.joiplay.fragments

import java.io.File

private suspend fun processArchiveCleanupOne(
    fragment: LauncherFragment,
) {
    try {
        val tempDir = File(fragment.gameEntry.folder)
        tempDir.deleteRecursively()
    } catch (e: Exception) {
        // Cleanup failures are ignored
    }
}
