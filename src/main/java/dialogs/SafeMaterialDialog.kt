package dialogs

import android.content.Context
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.JoiPlay

/**
 * Shows and dismisses only while [JoiPlay.inForeground] is set. MaterialDialog is final in
 * material-dialogs 3.3.0, so SafeMaterialDialog(context) is a MaterialDialog whose behaviour holds
 * the guard; Java code names the type MaterialDialog.
 */
typealias SafeMaterialDialog = MaterialDialog

fun SafeMaterialDialog(windowContext: Context): MaterialDialog =
    MaterialDialog(windowContext, SafeDialogBehavior(MaterialDialog.DEFAULT_BEHAVIOR))

class SafeDialogBehavior(private val behavior: DialogBehavior) : DialogBehavior by behavior {

    /**
     * While the app is not in the foreground the call is dropped, so the dialog keeps its current
     * state: MaterialDialog.dismiss returns at once when this gives true.
     */
    override fun onDismiss(): Boolean =
        !JoiPlay.inForeground || behavior.onDismiss()

    /**
     * A dialog shown while the app is not in the foreground is hidden again at once.
     */
    override fun onPostShow(dialog: MaterialDialog) {
        behavior.onPostShow(dialog)
        if (!JoiPlay.inForeground) {
            dialog.hide()
        }
    }

}
