package cyou.joiplay.joiplay.utilities

import com.afollestad.materialdialogs.MaterialDialog

/**
 * The add-game dialog's buttons as UtilityLambda kinds 0 to 2: cancel, confirm and dismiss each
 * close the dialog they are called with; the dialog's own listeners do the rest.
 */
object AddGameDialogCallbacks {
    @JvmStatic
    fun onCancel(dialog: MaterialDialog) {
        dialog.dismiss()
    }

    @JvmStatic
    fun onConfirm(dialog: MaterialDialog) {
        dialog.dismiss()
    }

    @JvmStatic
    fun onDismiss(dialog: MaterialDialog) {
        dialog.dismiss()
    }
}
