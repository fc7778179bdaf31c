package cyou.joiplay.joiplay.utilities

import android.content.Context
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import kotlin.jvm.internal.Ref

/**
 * Posted to the main looper by FileUtils.extractRGSSAWithProgress: shows a progress dialog that
 * can't be cancelled and leaves it in ref, where GameLaunchCallback dismisses it. Mode 0 is the
 * RGSSA extraction, the one kind there is.
 */
class ProgressDialogRunnable(
    private val ref: Ref.ObjectRef<Any?>,
    private val context: Context,
    val mode: Int,
) : Runnable {
    override fun run() {
        val dialog = SafeMaterialDialog(context)
            .message(R.string.native_rgssa_extracting)
            .cancelable(false)
        ref.element = dialog
        dialog.show()
    }
}
