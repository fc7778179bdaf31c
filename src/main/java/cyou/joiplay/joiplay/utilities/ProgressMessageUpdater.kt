/*
 * Sets a progress dialog's message to the given text followed by the percentage to two decimals,
 * for example "Extracting 42.50%".
 */
package cyou.joiplay.joiplay.utilities

import dialogs.SafeMaterialDialog

class ProgressMessageUpdater(private val progressDialog: SafeMaterialDialog, private val progressMessage: String, private val progress: Float) : Runnable {
    override fun run() {
        progressDialog.message(
            text = progressMessage + " " + String.format("%.2f", progress) + "%",
        )
    }
}
