package app.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.RuntimeDetector
import cyou.joiplay.joiplay.utilities.UiActionRunnable
import kotlin.jvm.internal.Ref

/**
 * Shows a runtime download in its progress dialog: the percentage of the current link, a failed
 * link, and the end of the download, which closes the dialog with the completion message.
 */
class RuntimeDownloadListener(
    private val lastProgress: Ref.IntRef,
    private val progressBar: ProgressBar,
    private val progressText: TextView,
    private val context: Context,
    val detector: RuntimeDetector,
    val filePath: String,
    val dialog: MaterialDialog,
    private val currentJob: Ref.IntRef,
    private val count: Int,
) {
    private val handler = Handler(Looper.getMainLooper())

    fun onProgress(total: Long, length: Int) {
        if (length <= 0) return
        val percent = (total * 100 / length).toInt()
        if (percent == lastProgress.element) return
        lastProgress.element = percent
        handler.post {
            progressBar.progress = percent
            progressText.text = context.getString(R.string.downloading_file, "${currentJob.element}/$count: $percent%")
        }
    }

    /** A link failed; after the last link the dialog closes. */
    fun onFailed() {
        lastProgress.element = 0
        if (currentJob.element >= count) handler.post { dialog.dismiss() }
    }

    fun onComplete() {
        handler.post(UiActionRunnable(dialog, context, 2))
    }
}
