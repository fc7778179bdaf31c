/*
 * Completion handler for launched jobs that routes the result back to the UI thread. For a uri, it
 * shows the launcher fragment's title dialog straight away when a fragment exists. When none
 * exists yet, it navigates to the game list, runs newIntentCoroutine to fill a fresh fragment slot
 * and chains another instance with action 2 once that finishes. For a restore, it dismisses the
 * progress dialog, deletes the extracted folder and shows the success or failure dialog.
 */
package cyou.joiplay.joiplay.activities

import android.net.Uri
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.fragments.LauncherFragment
import cyou.joiplay.joiplay.utilities.FileUtils
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.utilities.logUtilsLog2
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

// Completion handler: actions 0-2 pass a uri on to the launcher fragment,
// action 3 closes the progress dialog after a backup restore and cleans up the extracted files
class UriResultCallback private constructor(
    private val action: Int,
    activity: MainActivity,
    private val target: Any?,
    private val source: Comparable<*>
) : (Throwable?) -> Unit {
    private val mainActivity = activity

    /**
     * The private constructor keeps target and source untyped, and only these public constructors
     * pair them. The uri ones store a fragment slot and a Uri and only work with 0, 1 or 2, since
     * every other action value is read as a dialog and a File.
     */
    constructor(action: Int, uri: Uri, activity: MainActivity, fragmentRef: Ref.ObjectRef<LauncherFragment?>) :
        this(action, activity, fragmentRef, uri)

    constructor(uri: Uri, activity: MainActivity, fragmentRef: Ref.ObjectRef<LauncherFragment?>) :
        this(0, activity, fragmentRef, uri)

    constructor(progressDialog: MaterialDialog, backupDir: File, activity: MainActivity) :
        this(3, activity, progressDialog, backupDir)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(e: Throwable?) {
        // The error argument is ignored for actions 0 to 2, so a failed or cancelled intent job
        // still posts the action 2 step.
        when (action) {
            0 -> {
                val fragmentRef = target as Ref.ObjectRef<LauncherFragment?>
                val uri = source as Uri

                if (fragmentRef.element is LauncherFragment) {
                    Log.d("Launcher", "ShowDialog")
                    mainActivity.runOnUiThread(LauncherFragmentAction(0, uri, mainActivity, fragmentRef))
                } else {
                    mainActivity.runOnUiThread(MainActivityAction(mainActivity, 1))

                    val newFragmentRef = Ref.ObjectRef<LauncherFragment?>()
                    val intentCoroutine = newIntentCoroutine(newFragmentRef, mainActivity)

                    mainActivity.mainScope.launch(block = intentCoroutine).invokeOnCompletion(
                        UriResultCallback(
                            2,
                            uri,
                            mainActivity,
                            newFragmentRef
                        )
                    )
                }
            }
            1 -> {
                val fragmentRef = target as Ref.ObjectRef<LauncherFragment?>
                mainActivity.runOnUiThread(LauncherFragmentAction(1, source as Uri, mainActivity, fragmentRef))
            }
            2 -> {
                val fragmentRef = target as Ref.ObjectRef<LauncherFragment?>
                mainActivity.runOnUiThread(LauncherFragmentAction(source as Uri, mainActivity, fragmentRef))
            }
            else -> {
                val progressDialog = target as MaterialDialog
                val backupDir = source as File

                // Cleanup runs whether or not the restore succeeded, and a failed delete is only
                // logged, so the result dialog still shows.
                progressDialog.dismiss()
                try {
                    if (backupDir.exists()) {
                        FileUtils.deleteDirectory(backupDir)
                    }
                } catch (ex: Exception) {
                    JoiPlay.appContext.logUtilsLog2(Log.getStackTraceString(ex))
                }

                // A cancelled job also reaches here with a CancellationException, so it shows the
                // failure dialog.
                if (e == null) {
                    mainActivity.runOnUiThread(MainActivityAction(mainActivity, 4))
                } else {
                    JoiPlay.appContext.logUtilsLog2(Log.getStackTraceString(e))
                    mainActivity.runOnUiThread(MainActivityAction(mainActivity, 5))
                }
            }
        }
    }
}
