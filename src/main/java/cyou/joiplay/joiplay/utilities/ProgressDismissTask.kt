package cyou.joiplay.joiplay.utilities

import dialogs.SafeMaterialDialog

class ProgressDismissTask(
    private val progressDialog: SafeMaterialDialog,
    private val manager: RtpManager,
    mode: Int,
) : Runnable {
    val mode = mode

    /**
     * Both branches dismiss the progress dialog and then show the success dialog.
     */
    override fun run() {
        when (mode) {
            0 -> {
                progressDialog.dismiss()
                manager.showSuccessDialog()
            }
            else -> {
                progressDialog.dismiss()
                manager.showSuccessDialog()
            }
        }
    }
}
