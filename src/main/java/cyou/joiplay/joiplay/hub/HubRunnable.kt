/*
 * Shows the verification failure dialog on the activity, whose button reloads the games page
 * through HubActivity.openGamesPage. run delegates to invoke, so it serves as a Runnable or a
 * direct call.
 */
package cyou.joiplay.joiplay.hub

import dialogs.SafeMaterialDialog

class HubRunnable internal constructor(
    private val hubActivity: HubActivity
) : Runnable {
    override fun run() {
        invoke()
    }

    operator fun invoke() {
        hubActivity.apply {
            val dialog = SafeMaterialDialog(this)
            dialog.show {
                message(text = "Verification is failed. Please try again later.")
                positiveButton(text = "OK", click = HubActivity.openGamesPage(hubActivity))
            }
        }
    }
}
