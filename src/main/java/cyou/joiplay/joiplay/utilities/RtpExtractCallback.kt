/*
 * Relays extraction events to the UI. Dialog work is posted to the main looper because views must
 * be touched there. Progress rewrites the dialog message, and failure posts a mode-1 dismiss.
 * Success first runs manager.onExtractSuccess on the file off the main thread, then posts a mode-0
 * dismiss.
 */
package cyou.joiplay.joiplay.utilities

import android.os.Handler
import android.os.Looper
import dialogs.SafeMaterialDialog
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import uk.co.armedpineapple.innoextract.service.ExtractCallback

class RtpExtractCallback(private val progressDialog: SafeMaterialDialog, private val progressMessage: String, private val manager: RtpManager, private val file: File) : ExtractCallback {
    override fun onFailure(exception: Exception) {
        Handler(
            Looper.getMainLooper(),
        ).post(
            ProgressDismissTask(
                progressDialog,
                manager,
                1,
            ),
        )
    }

    /**
     * The percentage is progress / total × 100; for example, 512 of 2048 gives 25.00.
     */
    override fun onProgress(progress: Long, total: Long, files: Long) {
        Handler(Looper.getMainLooper()).post(
            ProgressMessageUpdater(
                progressDialog,
                progressMessage,
                (progress.toDouble() / total * 100).toFloat(),
            ),
        )
    }

    override fun onSuccess() {
        val handler = MainThreadExceptionHandler(
            progressDialog,
            manager,
            1,
        )

        // onExtractSuccess runs on an IO thread. Exceptions thrown inside it reach the
        // MainThreadExceptionHandler built with mode 1, and completion posts the mode-0
        // ProgressDismissTask.
        CoroutineScope(Dispatchers.IO).launch(handler) {
            manager.onExtractSuccess(file)
        }.invokeOnCompletion {
            Handler(Looper.getMainLooper()).post(ProgressDismissTask(progressDialog, manager, 0))
        }
    }
}
