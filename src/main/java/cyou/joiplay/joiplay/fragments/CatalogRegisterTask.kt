/*
 * Runs one registration request off the main thread, following the same steps as the login task,
 * with UI changes posted through runOnUiThread. A status dialog is shown first, then
 * catalogApi.register is called. A true result switches the still-open dialog back to its login
 * form without signing in. Any other result shows lastError, and an exception shows "Unknown
 * error".
 */
package cyou.joiplay.joiplay.fragments

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.CatalogActivity

internal class CatalogRegisterTask(
    private val fragment: CatalogHomeFragment,
    private val username: String,
    private val password: String,
    private val email: String,
    private val loginLayout: ConstraintLayout,
    private val signupLayout: ConstraintLayout
) {
    fun run() {
        try {
            (fragment.requireActivity() as CatalogActivity).runOnUiThread {
                showRegisterStatus(fragment)
            }

            val successful = (fragment.requireActivity() as CatalogActivity).catalogApi
                ?.register(username, password, email)

            // Comparing with true treats null, from a missing catalogApi, as a failure.
            if (successful == true) {
                (fragment.requireActivity() as CatalogActivity).runOnUiThread {
                    showLoginLayout(
                        loginLayout,
                        signupLayout,
                        fragment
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
        /**
         * Shows the login form so the user can sign in with the new account; the surrounding
         * dialog stays open, and only the status dialog is closed.
         */
        fun showLoginLayout(
            loginLayout: ConstraintLayout,
            signupLayout: ConstraintLayout,
            fragment: CatalogHomeFragment
        ) {
            loginLayout.visibility = View.VISIBLE
            signupLayout.visibility = View.GONE
            fragment.dismissLoginDialog()
        }

        fun showRegisterStatus(fragment: CatalogHomeFragment) {
            fragment.showStatusDialog(R.string.catalog_message_register_failed)
        }

        fun showUnknownError(fragment: CatalogHomeFragment) {
            fragment.dismissLoginDialog()
            fragment.showErrorDialog("Unknown error")
        }

        /**
         * The dialog text is lastError, which stays null when there is no catalogApi.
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
