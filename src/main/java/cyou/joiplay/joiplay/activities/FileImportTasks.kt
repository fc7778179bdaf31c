package cyou.joiplay.joiplay.activities

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.adapters.openItem
import java.io.File

/**
 * The file manager's import of a picked document (ActivityCallback mode 0, on Dispatchers.IO): the
 * document is copied into the folder shown, then DeferredAction 0 closes the progress dialog.
 */
fun FileManagerActivity.importFile(uri: Uri, dialog: MaterialDialog) {
    try {
        val doc = DocumentFile.fromSingleUri(this, uri)!!
        val baseDir = File("${adapter?.currentDir?.absolutePath}")
        // Only the last path segment of the display name is kept.
        val absFile = File(baseDir, File("${doc.name}").name)
        // Only copy when the target stays directly inside the current folder.
        if (absFile.canonicalFile.parentFile == baseDir.canonicalFile) {
            joiFile.copyDocument(doc, absFile)
        }
    } finally {
        runOnUiThread(DeferredAction(this, 0, dialog))
    }
}

/**
 * Closes the import's progress dialog and lists the folder again, so the imported file shows.
 */
fun finishFileImport(activity: FileManagerActivity, dialog: MaterialDialog) {
    dialog.dismiss()
    activity.adapter?.let { openItem(it, it.currentDir, activity) }
}

/**
 * DialogAction 0: the import dialog's button closes it.
 */
fun handleImportDialog(dialog: MaterialDialog): Any? {
    dialog.dismiss()
    return Unit
}

/**
 * The plugin list load finished (mode 0: redraw the list) or failed (mode 1: the error dialog,
 * whose OK closes the editor).
 */
class PluginEditorAction(private val activity: PluginEditorActivity, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> activity.pListView.adapter?.notifyDataSetChanged()
            else -> activity.showMessageDialog(activity, R.string.error_unexpected)
        }
    }
}
