/*
 * Submits a signup form. It reads four text fields and shows an error dialog if the two passwords
 * differ. Otherwise it runs CatalogRegisterTask on the IO dispatcher, passing the values as
 * strings with null replaced by empty, along with both the login and signup panels.
 */
package cyou.joiplay.joiplay.fragments

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginSubmitClickListener (
    private val usernameLayout: TextInputLayout,
    private val emailLayout: TextInputLayout,
    private val passwordLayout: TextInputLayout,
    private val confirmLayout: TextInputLayout,
    private val fragment: CatalogHomeFragment,
    private val loginLayout: ConstraintLayout,
    private val signupLayout: ConstraintLayout,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val username = usernameLayout.editText?.text?.toString()
        val email = emailLayout.editText?.text?.toString()
        val password = passwordLayout.editText?.text?.toString()
        val confirmPassword = confirmLayout.editText?.text?.toString()

        // Two empty password fields count as matching and are sent on as empty strings; username
        // and email are not checked here.
        if (password != confirmPassword) {
            fragment.showErrorDialog("Passwords don't match.")
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                CatalogRegisterTask(fragment, username ?: "", password ?: "", email ?: "", loginLayout, signupLayout).run()
            }
        }
    }
}
