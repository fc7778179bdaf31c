/*
 * Consumer2 button callback whose caseIndex, fixed at construction, picks one of two actions.
 * Cases 0 to 2 pass both the captured builder and the clicked dialog to a helper from the export
 * or patch dialog code, and every other index simply dismisses the captured builder.
 */
package cyou.joiplay.joiplay.adapters

import com.afollestad.materialdialogs.MaterialDialog
import dialogs.SafeMaterialDialog
import functions.Consumer2

class GameDialogLambda(val builder: SafeMaterialDialog, val caseIndex: Int) : Consumer2 {
    override fun invoke(p1: Any?): Any {
        return when (caseIndex) {
            0 -> `GameListAdapter$showExportDialog$1$1$2`.dismissDialogOnConfirm(builder, p1 as MaterialDialog)
            1 -> `GameListAdapter$showExportDialog$1$1$2`.dismissDialog(builder, p1 as MaterialDialog)
            2 -> `GameListAdapter$showPatchDialog$1$1$2`.dismissDialog(builder, p1 as MaterialDialog)
            // Case 3, case 4 and any other index behave the same: the passed dialog is only
            // type-checked and builder is closed.
            3 -> {
                p1 as MaterialDialog
                builder.dismiss()
            }
            4 -> {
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
