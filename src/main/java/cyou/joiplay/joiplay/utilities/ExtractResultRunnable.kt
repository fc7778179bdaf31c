/*
 * Runs on the main looper after an extraction job ends: it dismisses the progress dialog, then
 * shows RtpManager's success or error dialog depending on mode and on whether an error was passed.
 */
package cyou.joiplay.joiplay.utilities

import dialogs.SafeMaterialDialog

class ExtractResultRunnable internal constructor(
    private val progressDialog: SafeMaterialDialog,
    private val error: Throwable?,
    private val rtpManager: RtpManager,
    private val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                progressDialog.dismiss()
                if (error == null) {
                    rtpManager.showErrorDialog()
                } else {
                    rtpManager.showErrorDialog()
                }
            }
            else -> {
                progressDialog.dismiss()
                // Only a non-zero mode with no error reaches the success dialog.
                if (error == null) {
                    rtpManager.showSuccessDialog()
                } else {
                    rtpManager.showErrorDialog()
                }
            }
        }
    }
}
