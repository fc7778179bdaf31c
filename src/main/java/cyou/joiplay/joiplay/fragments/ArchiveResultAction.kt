/*
 * Finishes an archive extraction on the UI side by closing the shared progress dialog and then
 * either moving on to the import or reporting failure. ExtractExceptionHandler builds it with kind
 * 0 or 1 and posts it through postToUi.
 */
package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.LauncherUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs on the UI thread. kind 0 closes the progress dialog and goes on to importArchive. Any
 * other kind shows an extraction failure snackbar.
 */
class ArchiveResultAction(
    private val kind: Int,
    private val fragment: LauncherFragment,
    private val progressDialogRef: Ref.ObjectRef<MaterialDialog?>
) :
    () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> {
                // This throws if the Ref was never filled with a dialog.
                progressDialogRef.element!!.dismiss()
                val progressDialog2 = MaterialDialog(fragment.requireContext())

                progressDialog2.show {
                    title(R.string.dialog_prepare_games)
                    message(R.string.dialog_prepare_games_message)
                    positiveButton(R.string.ok)
                }

                // The IO coroutine does no work of its own; it only hands importArchive to
                // postToUi, so the import is queued after the notice dialog has been shown.
                CoroutineScope(Dispatchers.IO).launch {
                    fragment.postToUi { fragment.importArchive() }
                }
            }

            else -> {
                progressDialogRef.element!!.dismiss()
                LauncherUtils.showSnackbar(
                    context = fragment.requireContext(),
                    view = fragment.requireView(),
                    R.string.dialog_could_not_extract_file
                )
            }
        }

    }
}
