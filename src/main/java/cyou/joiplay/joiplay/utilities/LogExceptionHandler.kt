/*
 * Coroutine exception handler whose reaction depends on its kind. Kind 0 writes the stack trace to
 * the app log with a Launcher prefix, kinds 1 and 2 swallow the exception, and other kinds print
 * it to logcat at debug level.
 */
package cyou.joiplay.joiplay.utilities

import android.util.Log
import cyou.joiplay.joiplay.JoiPlay
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class LogExceptionHandler(key: CoroutineContext.Key<*>, private val kind: Int) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        when (kind) {
            0 -> JoiPlay.appContext.logUtilsLog2("Launcher : ${Log.getStackTraceString(exception)}")
            1, 2 -> {}
            3 -> Log.d("LogUtils", Log.getStackTraceString(exception))
            else -> Log.d("LogUtils", Log.getStackTraceString(exception))
        }
    }
}
