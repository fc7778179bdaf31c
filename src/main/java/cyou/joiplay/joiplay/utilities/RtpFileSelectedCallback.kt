/*
 * Reacts to a file chosen in the RTP picker: for a regular file it shows a blocking loading
 * dialog, binds the extraction service through RtpManager's connection, and runs extractRTP on an
 * IO coroutine.
 */
package cyou.joiplay.joiplay.utilities

import android.content.Context
import android.content.Intent
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import uk.co.armedpineapple.innoextract.service.ExtractService

class RtpFileSelectedCallback internal constructor(private val rtpManager: RtpManager) :
    (Any, File) -> Unit {
    override fun invoke(t1: Any, file: File) {
        // Directories and other non-files are ignored.
        if (file.isFile) {
            val progressDialog = SafeMaterialDialog(rtpManager.context)
            progressDialog.message(R.string.loading)
            progressDialog.cancelable(false)
            progressDialog.show()

            val progressMessage = rtpManager.context.resources.getString(R.string.loading)
            rtpManager.context.bindService(
                Intent(
                    rtpManager.context,
                    ExtractService::class.java
                ),
                rtpManager.serviceConnection,
                (Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT)
            )

            val extractCallback =
                RtpExtractCallback(progressDialog, progressMessage, rtpManager, file)

            // A thrown exception dismisses the dialog through the handler, and the completion
            // callback in mode 2 then posts the error dialog only when the job ended with a cause.
            CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _ -> progressDialog.dismiss() }) {
                rtpManager.extractRTP(file, extractCallback)
            }.invokeOnCompletion(GameDialogCallback(progressDialog, rtpManager, 2))
        }
    }
}
