/*
 * Runs one login request off the main thread and reports progress and outcome through the fragment
 * on the UI thread. run first posts a status dialog, then calls catalogApi.login. A non-null user
 * leads to onLoginSucceeded, a null result to showLastError, and any exception to
 * showUnknownError. Each of these three paths ends with dismissLoginDialog, which closes the
 * status dialog opened at the start.
 */
package cyou.joiplay.joiplay.fragments

import android.view.View
import coil.load
import coil.transform.RoundedCornersTransformation
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.CatalogActivity
import cyou.joiplay.joiplay.models.CatalogAPI
import cyou.joiplay.joiplay.utilities.SdpConverter.sdpToPixels

internal class CatalogLoginTask(
    private val fragment: CatalogHomeFragment,
    private val username: String,
    private val password: String,
    private val dialog: MaterialDialog
) {
    /**
     * Called from an IO coroutine, so every view change is posted with runOnUiThread while the
     * login call runs on the calling thread.
     */
    fun run() {
        try {
            (fragment.requireActivity() as CatalogActivity).runOnUiThread {
                showLoginStatus(fragment)
            }

            val user =
                (fragment.requireActivity() as CatalogActivity).catalogApi?.login(
                    username,
                    password
                )

            // The user is also null when the activity has no catalogApi, and that case takes the
            // lastError path too.
            if (user != null) {
                (fragment.requireActivity() as CatalogActivity).runOnUiThread {
                    onLoginSucceeded(
                        dialog,
                        fragment,
                        user
                    )
                }
            } else {
                (fragment.requireActivity() as CatalogActivity).runOnUiThread {
                    showLastError(fragment)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            (fragment.requireActivity() as CatalogActivity).runOnUiThread {
                showUnknownError(fragment)
            }
        }
    }

    companion object {
        fun showLoginStatus(fragment: CatalogHomeFragment) {
            fragment.showStatusDialog(R.string.catalog_message_login_failed)
        }

        fun showUnknownError(fragment: CatalogHomeFragment) {
            fragment.dismissLoginDialog()
            fragment.showErrorDialog("Unknown error")
        }

        /**
         * Closes the login dialog, fills the greeting, avatar and button just as onCreateView does
         * for a signed-in user, and then closes the status dialog.
         */
        fun onLoginSucceeded(
            dialog: MaterialDialog,
            fragment: CatalogHomeFragment,
            user: CatalogAPI.User
        ) {
            dialog.dismiss()
            fragment.welcomeTextView.text = fragment.requireContext().resources.getString(
                R.string.catalog_welcome_message_logged_in,
                user.username,
                fragment.getGreeting()
            )
            fragment.userAvatar.visibility = View.VISIBLE
            fragment.loginButton.visibility = View.GONE
            (fragment.requireActivity() as CatalogActivity).catalogApi?.getAvatar().let { avatar ->
                fragment.userAvatar.load(avatar) {
                    transformations(RoundedCornersTransformation(sdpToPixels(16).toFloat()))
                }
            }
            fragment.dismissLoginDialog()
        }

        /**
         * The shown text is the API's lastError, which is null when there is no catalogApi.
         */
        fun showLastError(fragment: CatalogHomeFragment) {
            fragment.dismissLoginDialog()
            fragment.showErrorDialog(
                (fragment.requireActivity() as CatalogActivity)
                    .catalogApi?.lastError
            )
        }
    }
}
