package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Ref

/**
 * Runnable posted back to the main thread by the add-game dialogs.
 *
 * `kind == 0` → regular add-game dialog
 * any other kind → scoped-storage add-game dialog
 */
class LauncherDialogTask(
    val dialog: MaterialDialog,
    val fragment: LauncherFragment,
    val progressDialog: Ref.ObjectRef<MaterialDialog?>,
    val kind: Int,
) : Runnable {
    /**
     * The dialog, fragment and progress ref pass through unchanged; kind only picks which finisher
     * runs.
     */
    override fun run() {
        when (kind) {
            0 -> finishAddGameDialog(dialog, fragment, progressDialog)
            else -> finishAddGameDialogScoped(dialog, fragment, progressDialog)
        }
    }
}
