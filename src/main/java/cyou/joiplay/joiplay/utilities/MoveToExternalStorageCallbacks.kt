package cyou.joiplay.joiplay.utilities

import com.afollestad.materialdialogs.MaterialDialog

/**
 * The dialog steps of moving scoped-storage games to external storage
 * (LauncherUtils.moveToExternalStorageJob): the progress dialog is shown on the UI thread
 * (ViewRunnable kind 0), and closing the failure or success message also closes the progress dialog
 * (DialogDismissCallback kinds 0 and 1).
 */
object MoveToExternalStorageCallbacks {
    @JvmStatic
    fun showDialog(dialog: MaterialDialog) {
        dialog.show()
    }

    @JvmStatic
    fun onMoveFailureDismiss(progressDialog: MaterialDialog, messageDialog: MaterialDialog) {
        messageDialog.dismiss()
        progressDialog.dismiss()
    }

    @JvmStatic
    fun onMoveSuccessDismiss(progressDialog: MaterialDialog, messageDialog: MaterialDialog) {
        messageDialog.dismiss()
        progressDialog.dismiss()
    }
}
