package cyou.joiplay.joiplay.adapters

import android.content.Context
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Tells the user a save failed (the app's mode 2 of coil/CoroutineErrorHandler, which callers name
 * coil.f_2(context)); the exception itself is dropped.
 */
class SaveFailedErrorHandler(private val target: Context) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val context = target
        // This calls the overridden show(), so nothing appears unless the app is in the
        // foreground.
        SafeMaterialDialog(context).show {
            title(R.string.save_failed_title)
            message(R.string.save_failed_message)
            positiveButton(R.string.action_ok) { dialog_ -> dialog_.dismiss() }
        }
    }
}
