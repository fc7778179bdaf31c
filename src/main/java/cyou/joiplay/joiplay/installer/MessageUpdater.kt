package cyou.joiplay.joiplay.installer

import android.view.View
import cyou.joiplay.joiplay.R

/**
 * Updates the installer message and the cancel button on the UI thread.
 *
 * @param installerActivity the owning InstallerActivity
 * @param action 0 sets the progress message; any other value shows the
 *     completion message and makes the cancel button visible again
 */
class MessageUpdater(
    private val installerActivity: InstallerActivity,
    private val action: Int
) : Runnable {
    /**
     * This touches views, so it must run on the UI thread, for example through runOnUiThread.
     */
    override fun run() {
        when (action) {
            0 -> {
                installerActivity.messageTextView.text = installerActivity.resources.getString(R.string.installer_wait)
            }

            else -> {
                // Cancel is relabelled as done and shown again, because InstallerButtonListener
                // hid it when the install started.
                installerActivity.messageTextView.text = installerActivity.resources.getString(R.string.installer_installed)
                installerActivity.cancelButton.text = installerActivity.resources.getString(R.string.done)
                installerActivity.cancelButton.visibility = View.VISIBLE
            }
        }
    }
}
