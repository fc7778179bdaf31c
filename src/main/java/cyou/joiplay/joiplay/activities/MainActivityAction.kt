/*
 * Runnable posted to the UI thread that performs one activity-level action per code. These are
 * navigating to the game list, showing the exit or confirm dialog, showing the backup error,
 * restore success or restore failure dialog, or prompting for notification permission. Several
 * codes share an outcome: 0 and 1 navigate the same way, and 2 and 6 both show the exit dialog.
 * Most dialogs are built on the translated activity, so their strings come from its resources.
 */
package cyou.joiplay.joiplay.activities

import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import app.config.GlobalStore
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import cyou.joiplay.commons.models.PrimitiveDataReader

// Runs one of the activity's UI actions on the main thread, chosen by action
class MainActivityAction(private val activity: MainActivity, private val action: Int) : Runnable {

    override fun run() {
        val bundle: Bundle
        when (action) {
            // Navigates with an empty bundle, so the game list gets no arguments.
            0 -> {
                bundle = Bundle()
                activity.navController.navigate(R.id.game_list, bundle)
            }
            1 -> {
                bundle = Bundle()
                activity.navController.navigate(R.id.game_list, bundle)
            }

            // Restore succeeded. The dialog cannot be cancelled, so it closes only through the
            // button, which restarts MainActivity through DeferredAction mode 2.
            4 -> {

                val builderTranslated = SafeMaterialDialog(activity.translatedActivity)

                builderTranslated.title(R.string.dialog_game_added)
                builderTranslated.message(
                    null,
                    activity.translatedActivity.getString(R.string.dialog_game_added_desc)
                )

                builderTranslated.cancelable(false)
                builderTranslated.positiveButton(
                    R.string.dialog_game_added_button,
                    null,
                    { DeferredAction(builderTranslated, 2, activity).run() }
                )
                builderTranslated.show()

            }

            // Restore failed. This dialog has no button and stays cancellable.
            5 -> {

                val builderTranslated = SafeMaterialDialog(activity.translatedActivity)
                builderTranslated.title(R.string.dialog_game_added)
                builderTranslated.message(R.string.dialog_game_not_added_desc)
                builderTranslated.show()

            }

            2 -> {
                activity.showExitDialog()
            }
            3 -> {
                val builderTranslated = SafeMaterialDialog(activity.translatedActivity)
                builderTranslated.title(R.string.alert_backup_error_title)
                builderTranslated.message(R.string.alert_backup_error_no_external_data)
                builderTranslated.show()
            }
            6 -> {
                activity.showExitDialog()
            }
            7 -> {
                activity.showConfirmDialog()
            }
            else -> {
                // Any code not listed lands here; the prompt is skipped when the hideNotifications
                // app setting is true, and a missing setting counts as false.
                if (!PrimitiveDataReader.getBoolean("hideNotifications", GlobalStore.getSettings().app, false)) {

                    // Unlike the other dialogs, this one uses the activity itself rather than the
                    // translated activity, and it cannot be dismissed with back or an outside tap.
                    val permissionDialog = MaterialDialog(activity)
                    permissionDialog.cancelable(false)
                    permissionDialog.message(R.string.notification_permission)
                    // Accepting goes through PermissionDialogCallback action 4, which launches the
                    // POST_NOTIFICATIONS request.
                    permissionDialog.positiveButton(
                        R.string.clean,
                        click = PermissionDialogCallback(activity, 4)
                    )
                    permissionDialog.negativeButton(res = R.string.cancel, click = DialogAction(3) as (MaterialDialog) -> Unit)
                    permissionDialog.show()

                }

            }
        }
    }
}
