package cyou.joiplay.joiplay.utilities

import dialogs.SafeMaterialDialog

class ProgressDismissTask(
    private val progressDialog: SafeMaterialDialog,
    private val manager: RtpManager,
    mode: Int,
) : Runnable {
    val mode = mode

    /**
     * Both modes dismiss the progress dialog; mode 0 (done) then shows the success dialog, any other
     * mode (the extraction failed) the error dialog.
     */
    override fun run() {
        when (mode) {
            0 -> {
                progressDialog.dismiss()
                manager.showSuccessDialog()
            }
            else -> {
                progressDialog.dismiss()
                manager.showErrorDialog()
            }
        }
    }
}
