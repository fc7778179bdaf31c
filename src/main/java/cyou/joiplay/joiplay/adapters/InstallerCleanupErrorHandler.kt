package cyou.joiplay.joiplay.adapters

import android.util.Log
import cyou.joiplay.joiplay.installer.InstallerActivity
import cyou.joiplay.joiplay.installer.MessageUpdater
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The installer's failure clean-up (mode 2 once merged into CoroutineErrorHandler).
 */
class InstallerCleanupErrorHandler : AbstractCoroutineContextElement, CoroutineExceptionHandler {

    private val owner: Any
    private val holder: Any

    /**
     * Deletes the source folder after an installer failure, bracketed by UI messages.
     */
    constructor(activity: InstallerActivity, source: File) : super(CoroutineExceptionHandler) {
        owner = activity
        holder = source
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val activity = owner as InstallerActivity
        // Message 0 is posted before the delete and 1 after it, whether or not the delete
        // threw.
        activity.runOnUiThread(MessageUpdater(activity, 0))
        // deleteRecursively signals ordinary failure by returning false; the catch only
        // handles thrown exceptions.
        try {
            (holder as File).deleteRecursively()
        } catch (e: Exception) {
            Log.d(activity.TAG, Log.getStackTraceString(e))
        }
        activity.runOnUiThread(MessageUpdater(activity, 1))
    }
}
