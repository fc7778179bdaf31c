/*
 * A coroutine exception handler for archive extraction that turns a thrown error into a UI action
 * on LauncherFragment. Kind 0 prints the trace yet still posts the success path of
 * ArchiveResultAction, so the import goes ahead. Any other kind posts the failure snackbar and
 * writes the stack trace to the app log.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.utilities.logUtilsLog2
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

class ExtractExceptionHandler(
    private val kind: Int,
    private val launcherFragment: LauncherFragment,
    private val progressDialogRef: Ref.ObjectRef<MaterialDialog?>
) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, throwable: Throwable) {
        when (kind) {
            0 -> {
                throwable.printStackTrace()
                launcherFragment.postToUi(
                    ArchiveResultAction(0, launcherFragment, progressDialogRef)
                )
            }

            else -> {
                // The failure action calls requireContext and requireView, so it is posted only
                // while the fragment is attached and visible, whereas logging happens either way.
                if (launcherFragment.isAdded && launcherFragment.isVisible) {
                    launcherFragment.postToUi(
                        ArchiveResultAction(1, launcherFragment, progressDialogRef)
                    )
                }
                JoiPlay.appContext.logUtilsLog2(
                    "Could not extract file. " + Log.getStackTraceString(throwable)
                )
            }
        }
    }
}
