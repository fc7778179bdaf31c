/*
 * Performs the same cache sweep as ClearCacheService, but as a WorkManager Worker. doWork runs on
 * the worker's background thread and reports an outcome instead of showing a notification.
 */
package cyou.joiplay.joiplay.services

import app.config.GlobalStore
import android.content.Context
import android.os.Environment
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.File

class ClearCacheWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    val logTag = "ClearCacheWorker"

    /**
     * Any Exception thrown while clearing becomes Result.failure(). Otherwise the work reports
     * success, even when nothing was deleted.
     */
    override fun doWork(): Result {
        try {
            clearCache();
            return Result.success()
        } catch (e: Exception) {
            return Result.failure()
        }
    }

    fun clearCache() {
        Log.d(logTag, "Clearing cache...")
        var foldersToDelete = mutableListOf<String>()
        val gameFolders = File(Environment.getExternalStorageDirectory().absolutePath + "/JoiPlay/games").listFiles()

        // A null listing, from a missing or unreadable games directory, leaves the list empty, so
        // nothing is deleted.
        if (gameFolders != null) {
            for (gameFolder in gameFolders) {
                if (gameFolder.isDirectory)
                    foldersToDelete.add(gameFolder.absolutePath)
            }
        }

        // Each game spares at most one candidate: the last one in the list whose path is a prefix
        // of the game's folder.
        for (game in GlobalStore.getGameMap().map.values){
            var foundFolder = ""
            for (folder in foldersToDelete) {
                if (game.folder.startsWith(folder)) {
                    foundFolder = folder
                }
            }
            if (foundFolder.isNotEmpty()) {
                foldersToDelete.remove(foundFolder)
            }
        }

        for (folder in foldersToDelete) {
            Log.d(logTag, "Deleting folder $folder")
            val folderName = File(folder).name
            // Deletes only folders with 12-character lowercase hex names that no game in the map
            // lives under.
            if (folderName.length == 12 && folderName.matches("^[0-9a-f]+\$".toRegex())) {
                File(folder).deleteRecursively()
            }
        }
    }
}
