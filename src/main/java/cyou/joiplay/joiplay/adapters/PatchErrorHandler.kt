package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.logUtilsLog2
import dialogs.SafeMaterialDialog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Failure of a patch job (PatchDialogCallback): the progress dialog closes, the list is redrawn
 * from its data and the user is told the patch was not installed; the trace goes to the log.
 */
class PatchErrorHandler(
    private val adapter: GameListAdapter,
    private val progDialog: Ref.ObjectRef<MaterialDialog?>,
    private val context: Context?,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        JoiPlay.appContext.logUtilsLog2("Patch : " + Log.getStackTraceString(exception))
        Handler(Looper.getMainLooper()).post {
            progDialog.element?.dismiss()
            adapter.notifyDataSetChanged()
            this.context?.let { ctx ->
                SafeMaterialDialog(ctx).show {
                    message(R.string.installation_failed)
                    positiveButton(R.string.general_ok)
                }
            }
        }
    }
}
