/*
 * Writes a backup into the picked file. It shows the progress dialog with the writing status, runs
 * zipCoroutine on the IO dispatcher and lets ZipTaskCallback finish up when the job ends. The four
 * ZipFile slots start empty here, and the same objects go to both the coroutine and the completion
 * callback, so whatever the coroutine stores in them is what the callback sees.
 */
package cyou.joiplay.joiplay.activities

import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters

// Writes a backup archive into the file chosen by the user
class BackupZipCallback(
    private val progressDialog: MaterialDialog,
    private val activity: MainActivity,
    private val statusText: TextView,
    private val zipParams: ZipParameters,
    private val zipParamsAlt: ZipParameters,
    private val password: CharArray
) : (MaterialDialog, File) -> Unit {

    /**
     * Unlike the restore callback, the picked file is not checked with isFile before work starts.
     */
    override fun invoke(dialog: MaterialDialog, file: File) {
        val targetText = activity.translatedActivity.getString(R.string.alert_backup_writing)

        statusText.text = targetText
        progressDialog.show()
        val backupArchive = Ref.ObjectRef<ZipFile?>()
        val cachePart = Ref.ObjectRef<ZipFile?>()
        val filesPart = Ref.ObjectRef<ZipFile?>()
        val externalFilesPart = Ref.ObjectRef<ZipFile?>()
        val completeTask = OpenFileTask(activity, 0)

        val zipCoroutine = zipCoroutine(
            backupArchive,
            file,
            password,
            cachePart,
            filesPart,
            externalFilesPart,
            activity,
            zipParams,
            zipParamsAlt
        )

        CoroutineScope(Dispatchers.IO).launch(completeTask, block = zipCoroutine).invokeOnCompletion(
            ZipTaskCallback(
                progressDialog,
                cachePart,
                filesPart,
                externalFilesPart,
                activity,
                backupArchive
            )
        )

    }
}
