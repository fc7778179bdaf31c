package cyou.joiplay.joiplay.activities

import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.models.GameMapLoader
import dialogs.SafeMaterialDialog
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters

/**
 * The error handler of the backup (kind 0) and restore (kind 1) jobs: it only logs, the jobs'
 * completion callbacks show the result.
 */
class OpenFileTask(private val activity: MainActivity, private val kind: Int) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.d(if (kind == 0) "Backup" else "Restore", Log.getStackTraceString(exception))
    }
}

/**
 * The backup job: the three part archives are named in the refs first, so the completion callback
 * removes them whether the backup succeeds or not.
 */
fun zipCoroutine(
    backupArchive: Ref.ObjectRef<ZipFile?>,
    dir: File,
    password: CharArray,
    cachePart: Ref.ObjectRef<ZipFile?>,
    filesPart: Ref.ObjectRef<ZipFile?>,
    externalFilesPart: Ref.ObjectRef<ZipFile?>,
    activity: MainActivity,
    zipParams: ZipParameters,
    zipParamsAlt: ZipParameters
): suspend CoroutineScope.() -> Unit = {
    cachePart.element = ZipFile(File(dir, "cache.joiback"))
    filesPart.element = ZipFile(File(dir, "ff.joiback"))
    externalFilesPart.element = ZipFile(File(dir, "eff.joiback"))
    val before = dir.listFiles()?.toSet().orEmpty()
    try {
        activity.backupGame(dir, password, zipParams, zipParamsAlt)
    } finally {
        // The new timestamped archive is the one file the backup added besides its parts.
        backupArchive.element = dir.listFiles()?.firstOrNull { it !in before && it.extension == "joiback" && it.name !in PART_NAMES }
            ?.let { ZipFile(it, password) }
    }
}

/**
 * The restore job: extracts the backup and reads the restored game list.
 */
fun backupCoroutine(file: File, password: CharArray, backupDir: File, activity: MainActivity): suspend CoroutineScope.() -> Unit = {
    extractBackup(activity, file, password, backupDir)
    JoiPlay.gameMap = GameMapLoader.INSTANCE.load()
}

private val PART_NAMES = setOf("cache.joiback", "ff.joiback", "eff.joiback")

/**
 * Completion of the backup job: closes the progress dialog, deletes the part archives (and a
 * half-written backup after a failure) and tells the user how it went.
 */
class ZipTaskCallback(
    private val progressDialog: MaterialDialog,
    private val cachePart: Ref.ObjectRef<ZipFile?>,
    private val filesPart: Ref.ObjectRef<ZipFile?>,
    private val externalFilesPart: Ref.ObjectRef<ZipFile?>,
    private val activity: MainActivity,
    private val backupArchive: Ref.ObjectRef<ZipFile?>
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        for (part in listOf(cachePart.element, filesPart.element, externalFilesPart.element)) {
            part?.file?.delete()
        }
        if (e != null) backupArchive.element?.file?.delete()
        activity.runOnUiThread {
            progressDialog.dismiss()
            SafeMaterialDialog(activity)
                .message(if (e == null) R.string.backup_done else R.string.backup_failed)
                .positiveButton(R.string.ok)
                .show()
        }
    }
}
