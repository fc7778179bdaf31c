/*
 * Handles clicks by branching on type and casting dataList to the object that branch expects, so a
 * mismatched pair throws ClassCastException. Types 0 and 1 forward to the catalog game fragment
 * and the review dialog object. Type 2 builds a login and signup dialog for the catalog home
 * fragment, and any other value builds the filter dialog for the catalog list fragment. Both built
 * dialogs inflate a custom layout, find their views, attach listeners that receive those views
 * plus a numeric code, then show the dialog.
 */
package cyou.joiplay.joiplay.fragments

import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import app.config.GlobalStore
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import kotlin.jvm.internal.Ref

class CatalogClickListener(val dataList: Any, val type: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> (dataList as CatalogGameFragment).openReviews(v)
            // The view argument is not used here; the review dialog gets a string resource, an
            // empty string and 5.
            1 -> (dataList as ShowReviewDialog).invoke(R.string.review_error, "", 5)
            2 -> {
                val fragment = (dataList as CatalogHomeFragment)
                val dialog =
                    MaterialDialog(fragment.requireContext()).customView(R.layout.catalog_login)
                val customView = dialog.getCustomView()
                val loginContainer = customView.findViewById<ConstraintLayout>(R.id.login)
                val registerContainer = customView.findViewById<ConstraintLayout>(R.id.register)
                // The dialog opens with the login form shown and the register form hidden.
                loginContainer.visibility = View.VISIBLE
                registerContainer.visibility = View.GONE
                val usernameInputLayout = customView.findViewById<TextInputLayout>(R.id.usernameInput)
                val passwordInputLayout = customView.findViewById<TextInputLayout>(R.id.usernamePassword)
                val cancelButton = customView.findViewById<MaterialButton>(R.id.cancelButton)
                val loginButton = customView.findViewById<MaterialButton>(R.id.loginTab)
                val signupUsernameInputLayout = customView.findViewById<TextInputLayout>(R.id.signupUsernameInput)
                val emailInputLayout = customView.findViewById<TextInputLayout>(R.id.emailInput)
                val signupPasswordInputLayout = customView.findViewById<TextInputLayout>(R.id.signupPasswordInput)
                val signupPasswordConfirmInputLayout = customView.findViewById<TextInputLayout>(R.id.signupPasswordConfirmInput)
                val signupButton = customView.findViewById<MaterialButton>(R.id.signupButton)
                val signupTabButton = customView.findViewById<MaterialButton>(R.id.signupTab)
                // Both tab buttons get the same pair of containers and differ only in the code: 1
                // on the login tab, 0 on the signup tab.
                loginButton.setOnClickListener(AuthSwitchClickListener(loginContainer, registerContainer, 1))
                // The login username and password fields go only to the cancel listener, along
                // with the dialog.
                cancelButton.setOnClickListener(DialogClickListener(usernameInputLayout, passwordInputLayout, fragment, dialog, 0))
                signupTabButton.setOnClickListener(AuthSwitchClickListener(loginContainer, registerContainer, 0))
                // Signup gets the four signup fields and both containers, not the login fields.
                signupButton.setOnClickListener(LoginSubmitClickListener(signupUsernameInputLayout, emailInputLayout, signupPasswordInputLayout, signupPasswordConfirmInputLayout, fragment, loginContainer, registerContainer))

                dialog.show()
            }
            else ->{
                val fragment = (dataList as CatalogListFragment)
                val dialog =
                    MaterialDialog(fragment.requireContext()).customView(R.layout.catalog_filter)
                val customView = dialog.getCustomView()

                val filterButton = customView.findViewById<MaterialButton>(R.id.filterButton)
                val resetButton = customView.findViewById<MaterialButton>(R.id.resetButton)
                val orderButton = customView.findViewById<MaterialButton>(R.id.orderButton)
                val prefixButton = customView.findViewById<MaterialButton>(R.id.prefix)
                val filterNSFW = customView.findViewById<MaterialCheckBox>(R.id.filterNSFW)
                val filterByName = customView.findViewById<TextInputLayout>(R.id.filterByName)

                // Shared holder so the click listeners see the same loading dialog
                val loadingDialog = Ref.ObjectRef<MaterialDialog>()
                loadingDialog.element = SafeMaterialDialog(fragment.requireContext()).customView(R.layout.loading)
                val loadingDialogCustom = loadingDialog.element.getCustomView()
                val loadingDialogText = loadingDialogCustom.findViewById<MaterialTextView>(R.id.loadingText)

                // With the text hidden and the bar indeterminate, the loading dialog shows only a
                // spinner.
                loadingDialogText.visibility = View.GONE
                val progressIndicator = loadingDialogCustom.findViewById<ProgressBar>(R.id.loading)
                progressIndicator.isIndeterminate = true

                var prefixes = fragment.requireContext().resources.getStringArray(R.array.prefixes)

                val updatePrefixName = FilterLabelUpdater(fragment, prefixButton, 1)
                // Run once so the prefix button is labelled when the dialog opens; the same
                // updater is handed to the prefix listener.
                updatePrefixName.invoke()

                prefixButton.setOnClickListener(FragmentClickListener(fragment, prefixes, updatePrefixName, 0))

                val orders = dialog.context.resources.getStringArray(R.array.orders).toList()
                // A non-blank fragment.sortOrder wins, else the saved catalogSort setting, else
                // the first order; e.g. a blank sortOrder and no saved value gives orders[0].
                // orders[0] is evaluated even when sortOrder is set, so an empty array throws.
                val currentOrder = if (fragment.sortOrder.isNotBlank())
                    fragment.sortOrder
                else
                    PrimitiveDataReader.getString(GlobalStore.getSettings().app, "catalogSort", orders[0])

                orderButton.text = currentOrder

                // The listener gets the order string read when the dialog opened, not a live
                // reference to fragment.sortOrder.
                orderButton.setOnClickListener(DialogClickListener(fragment, orders, currentOrder, orderButton, 1))

                // Reset and filter share the dialog, the loading holder and the fragment, and
                // differ by the last argument, 0 or 1. Reset also gets the orders and the order
                // button; filter gets the name field and the NSFW box.
                resetButton.setOnClickListener(FilterDialogClickListener(dialog, loadingDialog, fragment, orders, orderButton, 0))
                filterButton.setOnClickListener(FilterDialogClickListener(dialog, loadingDialog, fragment, filterByName, filterNSFW, 1))
                dialog.show()
            }

        }
    }
}
