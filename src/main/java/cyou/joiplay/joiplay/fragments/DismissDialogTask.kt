/*
 * Runs on the UI side after launcher work finishes: it closes the dialog held in dialogRef and
 * then shows a follow-up, chosen by mode, through ProcessArchiveHelper or a snackbar.
 */
package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.LauncherUtils
import kotlin.jvm.internal.Ref

// Closes the progress dialog; mode selects what is shown afterwards.
class DismissDialogTask(
    private val mode: Int,
    private val fragment: LauncherFragment,
    private val dialogRef: Ref.ObjectRef<MaterialDialog?>
) : Runnable {
    override fun run() {
        when (mode) {
            // Modes 0 and 1 pass the same reference to the helper, which does the dismissing
            // itself.
            0 -> ProcessArchiveHelper.dismissProgressAndShowMessage(dialogRef, fragment)
            1 -> ProcessArchiveHelper.dismissProgressAndShowTitledMessage(dialogRef, fragment)
            else -> {
                // Throws a NullPointerException if no dialog has been stored in the reference. The
                // snackbar also needs the fragment to be attached and to have a view.
                dialogRef.element!!.dismiss()
                LauncherUtils.showSnackbar(
                    fragment.requireContext(),
                    fragment.requireView(),
                    R.string.downloadStarted
                )
            }
        }
    }
}
