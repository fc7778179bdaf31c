/*
 * Dialog click callback that dismisses the captured builder rather than the dialog passed in; both
 * caseIndex branches behave identically.
 */
package cyou.joiplay.joiplay.adapters

import com.afollestad.materialdialogs.MaterialDialog
import dialogs.SafeMaterialDialog

class DismissDialogLambda(
    val builder: SafeMaterialDialog,
    val caseIndex: Int
) : (MaterialDialog) -> Unit {
    override fun invoke(p1: MaterialDialog) {
        when (caseIndex) {
            0 -> {
                p1 as MaterialDialog
                builder.dismiss()
            }

            else -> {
                p1 as MaterialDialog
                builder.dismiss()
            }
        }
    }
}
