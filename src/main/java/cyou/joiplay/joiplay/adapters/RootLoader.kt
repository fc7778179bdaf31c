/*
 * Loads the directory at the adapter's root path into its entries, folders first and then files,
 * each sorted by name, and posts the refresh to the main looper.
 */
package cyou.joiplay.joiplay.adapters

import android.os.Handler
import android.os.Looper
import java.io.File

fun loadRootDirectory(adapter: FileManagerAdapter) {
    val folder = File(adapter.rootPath)
    adapter.currentDir = folder

    val folders = mutableMapOf<String, File>()
    val files = mutableMapOf<String, File>()

    // listFiles gives null for an unreadable folder, so nothing is added.
    folder.listFiles()?.forEach {
        if (it.isDirectory) {
            folders[it.name] = it
        } else {
            files[it.name] = it
        }
    }

    // Folders come first, then files, each group sorted by name
    for (k in folders.keys.sorted()) {
        adapter.entries[k] = folders[k]
    }
    for (k in files.keys.sorted()) {
        adapter.entries[k] = files[k]
    }
    val mainHandler = Handler(Looper.getMainLooper())
    mainHandler.post { adapter.notifyDataSetChanged() }
}
