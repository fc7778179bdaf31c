/*
 * Function object that maps an integer action code to a dismissal helper; codes 0–2 cast the
 * argument to MaterialDialog, and any other code just dismisses the held dialog.
 */
package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog

class DialogActionCallback2(val dialog: MaterialDialog, private val actionType: Int) : (Any) -> Any {
    override fun invoke(d: Any): Any {
        return when (actionType) {
            0 -> dismissDialog(dialog, d as MaterialDialog)
            1 -> dismissScopedDialog(dialog, d as MaterialDialog)
            2 -> dismissOnPositive(dialog, d as MaterialDialog)
            3 -> dialog.dismiss()
            else -> dialog.dismiss()
        }
    }
}
