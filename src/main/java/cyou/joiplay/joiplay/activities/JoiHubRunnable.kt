/*
 * Sets the JoiHub status text for the account check by mode: 0 verified, 1 in progress, 2 and any
 * other mode the failure text. It changes a view, so it is posted with runOnUiThread, as
 * ActivityCallback does with mode 3.
 */
package cyou.joiplay.joiplay.activities

class JoiHubRunnable(
    private val activity: JoiHubActivity,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> showAppLinkResult(activity)
            1 -> showAppLinkProgress(activity)
            2 -> showAppLinkError(activity)
            else -> {
                activity.infoText.setText("Could not verify the account. Please try again later.")
            }
        }
    }
}

private fun showAppLinkResult(activity: JoiHubActivity) {
    activity.infoText.text = "Account is verified."
}

private fun showAppLinkProgress(activity: JoiHubActivity) {
    activity.infoText.text = "Verifying account..."
}

private fun showAppLinkError(activity: JoiHubActivity) {
    activity.infoText.text = "Could not verify the account. Please try again later."
}
