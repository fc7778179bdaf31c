/*
 * Opens a file manager item: a directory becomes the adapter's current directory and its sorted
 * listing replaces the entries, while anything else, null included, gets the options dialog.
 * Adapter UI calls are posted to the main looper.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File

fun openItem(adapter: FileManagerAdapter, item: File?, context: Context?) {
    if (item?.isDirectory == true) {
        adapter.currentDir = item
        // The new map drops the previous directory's entries, and mutableMapOf keeps insertion
        // order.
        adapter.entries = mutableMapOf<String, File?>()

        val folders = mutableMapOf<String, File>()
        val files = mutableMapOf<String, File>()

        // A null listing from an unreadable directory leaves the entries empty.
        item.listFiles()?.forEach {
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
    } else {
        // Not a directory: show the item's menu on the main thread
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post { adapter.showFileOptionsDialog(item, context!!) }
    }
}
