/*
 * Creates a folder named by the user's input inside the file manager's current directory, then
 * reloads the listing; any exception, including a missing current directory, shows a failure
 * dialog instead.
 */
package cyou.joiplay.joiplay.activities

import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.adapters.openItem
import dialogs.SafeMaterialDialog
import java.io.File

class CreateFolderAction(private val activity: FileManagerActivity) : (MaterialDialog, CharSequence) -> Unit {
    override operator fun invoke(dialog: MaterialDialog, text: CharSequence) {
        try {
            val parent: File? = activity.adapter?.currentDir
            if (parent == null) {
                throw Exception("Parent is null.")
            }
            // mkdirs also creates missing parents, so input such as a/b makes two nested folders.
            val newFolder = File(parent.absolutePath + "/" + text)
            newFolder.mkdirs()
            // The listing is read again so the new folder shows.
            activity.adapter?.let { openItem(it, it.currentDir, activity) }
        } catch (e: Exception) {
            SafeMaterialDialog(activity)
                .message(R.string.create_folder_failed)
                .positiveButton(R.string.ok) { it.dismiss() }
                .show()
        }
    }
}
