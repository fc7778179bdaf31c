/*
 * Starts a restore from a picked backup file. It shows the progress dialog with the extracting
 * status and runs backupCoroutine on the IO dispatcher against a fixed folder under the cache
 * directory. When the job ends, UriResultCallback dismisses the dialog, deletes that folder and
 * shows the success or failure dialog.
 */
package cyou.joiplay.joiplay.activities

import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Extracts the chosen backup archive into the cache directory and restores it
class BackupFileCallback(
    private val progressDialog: MaterialDialog,
    private val activity: MainActivity,
    private val statusText: TextView,
    private val password: CharArray
) : (MaterialDialog, File) -> Unit {

    override fun invoke(dialog: MaterialDialog, file: File) {
        // A directory or a missing path does nothing at all, with no dialog or message.
        if (file.isFile) {

            val targetText = activity.translatedActivity.getString(R.string.extracting_archive)

            statusText.text = targetText

            progressDialog.show()

            // Always cacheDir plus "/backup", the same folder the completion callback deletes
            // afterwards.
            val backupDir =
                (File(activity.cacheDir.absolutePath + File.separator + "backup"))
            val completeTask = OpenFileTask(activity, 1)

            val backupCoroutine = backupCoroutine(file, password, backupDir, activity)

            CoroutineScope(Dispatchers.IO).launch(completeTask, block = backupCoroutine).invokeOnCompletion(
                UriResultCallback(
                    progressDialog,
                    backupDir,
                    activity
                )
            )
        }

    }
}
