package cyou.joiplay.joiplay.utilities

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import dialogs.SafeMaterialDialog

/**
 * mode picks the action. 0 and unlisted values post an ExtractResultRunnable, 1 opens the RTP page,
 * and 2 posts the error dialog only when t is a failure.
 */
class GameDialogCallback(
    private val progressDialog: SafeMaterialDialog,
    private val rtpManager: RtpManager,
    private val mode: Int,
) : (Any?) -> Unit {
    /**
     * This constructor always uses mode 1.
     */
    constructor(rtpManager: RtpManager, progressDialog: SafeMaterialDialog) : this(progressDialog, rtpManager, 1)

    override fun invoke(t: Any?) {
        when (mode) {
            0 -> {
                // Results are posted to the main looper because this callback can run on the IO
                // thread that finished the job.
                val error = t as Throwable?
                Handler(Looper.getMainLooper()).post(ExtractResultRunnable(progressDialog, error, rtpManager, 0))
            }
            1 -> {
                // Opens the RTP download page in an external viewer; failures are ignored
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(rtpManager.rtpDownloadUrl)
                    progressDialog.context.startActivity(intent)
                } catch (e: Exception) {
                }
            }
            2 -> {
                // t is null on success, so it is cast to a nullable Throwable.
                val error = t as Throwable?
                if (error != null) {
                    Handler(Looper.getMainLooper()).post(ExtractResultRunnable(progressDialog, error, rtpManager, 0))
                }
            }
            else -> {
                val error = t as Throwable?
                Handler(Looper.getMainLooper()).post(ExtractResultRunnable(progressDialog, error, rtpManager, 1))
            }
        }
    }
}
