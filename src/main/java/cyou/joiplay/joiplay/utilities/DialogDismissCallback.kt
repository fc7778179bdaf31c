/*
 * Adapts a SafeMaterialDialog to a MaterialDialog callback, choosing the action by the kind code.
 * Kinds 0 and 1 pass both dialogs to MoveToExternalStorageCallbacks, and every other kind only
 * dismisses the wrapped dialog.
 */
package cyou.joiplay.joiplay.utilities

import com.afollestad.materialdialogs.MaterialDialog
import dialogs.SafeMaterialDialog

class DialogDismissCallback(val dialog: SafeMaterialDialog, private val kind: Int) : (MaterialDialog) -> Unit {
    override fun invoke(arg0: MaterialDialog): Unit {
        when (kind) {
            0 -> {
                return MoveToExternalStorageCallbacks.onMoveFailureDismiss(dialog, arg0)
            }
            1 -> {
                return MoveToExternalStorageCallbacks.onMoveSuccessDismiss(dialog, arg0)
            }
            2 -> {
                // Kinds 2, 3 and unknown values dismiss the wrapped dialog, not the one passed in.
                dialog.dismiss()
                return kotlin.Unit
            }
            3 -> {
                dialog.dismiss()
                return kotlin.Unit
            }
            else -> {
                dialog.dismiss()
                return kotlin.Unit
            }
        }
    }
}
