package app.dialog

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog

/**
 * An error message dialog: set titleRes and messageRes, then show it over an activity with one
 * dismiss button.
 */
class ErrorDialogBuilder {
    @JvmField
    var titleRes: Int = 0

    @JvmField
    var messageRes: Int = 0

    fun show(activity: Activity) {
        MaterialDialog(activity).show {
            if (titleRes != 0) title(titleRes)
            if (messageRes != 0) message(messageRes)
            positiveButton(android.R.string.ok)
        }
    }
}
