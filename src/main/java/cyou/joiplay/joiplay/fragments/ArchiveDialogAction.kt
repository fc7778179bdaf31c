/*
 * Runs one of several UI follow-ups chosen by an integer kind, each closing the progress dialog
 * shared through a Ref. Kinds 0 to 3 go to ProcessArchiveHelper, and any other kind shows a plain
 * prepare-games notice.
 */
package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R
import kotlin.jvm.internal.Ref

internal class ArchiveDialogAction(
    private val kind: Int,
    private val fragment: LauncherFragment,
    private val progressDialogRef: Ref.ObjectRef<MaterialDialog?>
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> ProcessArchiveHelper.dismissProgressAndShowMessage(progressDialogRef, fragment)
            1 -> ProcessArchiveHelper.dismissProgressAndShowTitledMessage(
                progressDialogRef,
                fragment
            )

            2 -> ProcessArchiveHelper.dismissProgressAndShowFailure(progressDialogRef, fragment)
            3 -> ProcessArchiveHelper.dismissProgressAndRefresh(progressDialogRef, fragment)
            else -> {
                // The Ref must already hold a dialog at this point, because a null element throws
                // here.
                progressDialogRef.element!!.dismiss()
                val progressDialog2 = MaterialDialog(fragment.requireContext())

                progressDialog2.show {
                    title(R.string.dialog_prepare_games)
                    message(R.string.dialog_prepare_games_message)
                    positiveButton(R.string.ok)
                }
            }
        }

    }
}
