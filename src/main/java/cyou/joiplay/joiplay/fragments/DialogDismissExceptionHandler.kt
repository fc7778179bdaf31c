package cyou.joiplay.joiplay.fragments

import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

class DialogDismissExceptionHandler(
    val dialogRef: Ref.ObjectRef<*>,
    val kind: Int,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    /**
     * Every kind dismisses the dialog held in dialogRef. The throwable is logged but not
     * rethrown, and the cast fails if element is not a MaterialDialog.
     */
    override fun handleException(coroutineContext: CoroutineContext, throwable: Throwable) {
        Log.e("DialogDismissExceptionHandler", "Background task failed", throwable)
        val dialog = dialogRef.element as MaterialDialog

        when (kind) {
            0 -> dialog.dismiss()
            1 -> dialog.dismiss()
            2 -> dialog.dismiss()
            else -> dialog.dismiss()
        }
    }
}
