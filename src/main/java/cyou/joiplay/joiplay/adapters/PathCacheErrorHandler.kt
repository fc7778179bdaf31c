package cyou.joiplay.joiplay.adapters

import android.util.Log
import app.documents.GameUrlLoadTask
import cyou.joiplay.joiplay.html.HTMLActivity
import cyou.joiplay.joiplay.html.HtmlActionRunnable
import cyou.joiplay.joiplay.utilities.logUtilsLog4
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * HTMLActivity's path-cache failure (mode 1 once merged into CoroutineErrorHandler).
 */
class PathCacheErrorHandler : AbstractCoroutineContextElement, CoroutineExceptionHandler {

    private val owner: Any
    private val holder: Any

    /**
     * Logs the failure and hands the URL task back to a dispatcher on the UI thread.
     */
    constructor(activity: HTMLActivity, b: GameUrlLoadTask) : super(CoroutineExceptionHandler) {
        owner = activity
        holder = b
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val activity = owner as HTMLActivity
        activity.logUtilsLog4(activity.logfile, "Could not create path cache")
        activity.logUtilsLog4(
            activity.logfile,
            Log.getStackTraceString(exception)
        )
        // Logging runs on the coroutine's thread; only the follow-up work is posted to the
        // UI thread.
        activity.runOnUiThread(HtmlActionRunnable(holder as GameUrlLoadTask, 1))
    }
}
