package cyou.joiplay.joiplay.adapters

import com.afollestad.materialdialogs.MaterialDialog
import dialogs.SafeMaterialDialog
import functions.Consumer2

/**
 * Both cases dismiss the captured builder rather than the dialog passed in, which is only
 * type-checked.
 */
class DismissDialogLambda(
    val builder: SafeMaterialDialog,
    val caseIndex: Int
) : Consumer2 {
    override fun invoke(p1: Any?) {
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
