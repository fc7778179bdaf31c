/*
 * Switches between two ConstraintLayout panels on click. Mode 0 hides the login panel and shows
 * the signup panel; any other mode does the reverse, whatever the current visibility.
 */
package cyou.joiplay.joiplay.fragments

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

class AuthSwitchClickListener(
    private val loginLayout: ConstraintLayout,
    private val signupLayout: ConstraintLayout,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                loginLayout.visibility = View.GONE
                signupLayout.visibility = View.VISIBLE
            }
            else -> {
                loginLayout.visibility = View.VISIBLE
                signupLayout.visibility = View.GONE
            }
        }
    }
}
