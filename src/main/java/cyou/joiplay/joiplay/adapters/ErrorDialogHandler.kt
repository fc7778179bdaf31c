/*
 * Coroutine exception handler that reports any uncaught failure with a dialog showing
 * fatal_validation_error, built from the view's context. The exception itself is neither shown nor
 * logged here, and each exception builds a new dialog. The two branches differ only in which
 * shared no-op instance handles OK.
 */
package cyou.joiplay.joiplay.adapters

import android.view.View
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ErrorDialogHandler(
    val view: View,
    val caseIndex: Int
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        when (caseIndex) {
            0 -> {
                val builder = SafeMaterialDialog(view.context)
                builder.message(R.string.fatal_validation_error)
                // The OK callback only type-checks its argument.
                builder.positiveButton(R.string.ok, click = NoOpDialogLambda.zeroInstance)
                builder.show()
            }

            else -> {
                val builder = SafeMaterialDialog(view.context)
                builder.message(R.string.fatal_validation_error)
                builder.positiveButton(R.string.ok, click = NoOpDialogLambda.oneInstance)
                builder.show()
            }
        }
    }
}
