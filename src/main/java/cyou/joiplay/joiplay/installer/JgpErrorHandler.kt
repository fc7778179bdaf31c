package cyou.joiplay.joiplay.installer

import android.view.View
import cyou.joiplay.joiplay.R
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The installer's coroutine error handler (the app's part of coil.CoroutineErrorHandler mode 3 and
 * of ActionTask kind 19): prints the failure and shows it on the installer screen.
 */
class JgpErrorHandler(private val activity: InstallerActivity) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        activity.runOnUiThread(JgpErrorDisplay(activity, exception))
    }
}

/**
 * Names the error in the message view and shows the cancel button, the only way out.
 */
class JgpErrorDisplay(private val activity: InstallerActivity, private val error: Throwable?) : Runnable {
    override fun run() {
        activity.messageTextView.text = when (error) {
            is JGP.ManifestException -> activity.resources.getString(R.string.install_error_manifest_file_wasnt_found)
            is JGP.InvalidJGPException -> activity.resources.getString(R.string.install_error_invalid_jgp_format)
            else -> activity.resources.getString(R.string.install_error_unknown_error)
        }
        activity.cancelButton.visibility = View.VISIBLE
    }
}
