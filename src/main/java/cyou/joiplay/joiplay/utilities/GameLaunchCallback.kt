package cyou.joiplay.joiplay.utilities

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Runs when FileUtils.extractRGSSAWithProgress's extraction job completes: on the main looper it
 * dismisses the progress dialog left in ref and tells whether the archive file was extracted (a
 * failed job, or a false from the native extraction, is a failure).
 */
class GameLaunchCallback(
    private val success: Ref.BooleanRef,
    private val file: File,
    private val ref: Ref.ObjectRef<Any?>,
    private val context: Context,
) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        val extracted = error == null && success.element
        Handler(Looper.getMainLooper()).post {
            (ref.element as? MaterialDialog)?.dismiss()
            SafeMaterialDialog(context)
                .title(text = file.name)
                .message(if (extracted) R.string.native_rgssa_extracted else R.string.native_rgssa_failed)
                .positiveButton(android.R.string.ok)
                .show()
        }
    }
}
