package cyou.joiplay.joiplay.fragments

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Next on the version dialog (ExtractionCallback kind 0): closes it and goes on to the icon
 * dialog of the entry being added. kind is the step the caller names (2: after the version).
 */
class ContextDialogAction(
    private val fragment: LauncherFragment,
    private val context: Context,
    private val kind: Int,
) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        dialog.dismiss()
        fragment.showIconDialog(context)
    }
}
