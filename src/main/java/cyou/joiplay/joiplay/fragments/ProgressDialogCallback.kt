/*
 * Handles the launcher's archive dialogs, with the integer kind choosing the action. Kind 0 shows
 * a non-cancelable progress dialog, points gameEntry.folder at the executable's folder, and
 * extracts on an IO coroutine. The dialog and the result are shared with that coroutine through
 * Ref holders, so ExtractExceptionHandler and ExtractionCallback can reach them once the job fails
 * or ends. Kinds 1 and 2 call importArchive, and kinds 1, 3 and above clear the pending intent
 * entry.
 */
package cyou.joiplay.joiplay.fragments

import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

// Dialog callbacks of the launcher's archive handling; [kind] selects the action.
class ProgressDialogCallback(
    val fragment: LauncherFragment,
    val kind: Int,
) : Function1<MaterialDialog, Unit> {
    override fun invoke(options: MaterialDialog) {
        when (kind) {
            0 -> {
                // Shows the extraction progress and extracts the selected archive.
                if (fragment.isAdded && !fragment.isDetached) {
                    // The progress dialog sits in a Ref so the job's exception handler and
                    // completion callback can reach and dismiss it.
                    val progressDialogRef = Ref.ObjectRef<MaterialDialog>()
                    val progressDialog = SafeMaterialDialog(fragment.requireContext())
                        .customView(R.layout.dialog_progress)
                    progressDialogRef.element = progressDialog

                    val progessContent: TextView =
                        progressDialog.getCustomView().findViewById<MaterialTextView>(R.id.extract_progress_content)

                    val dialog = progressDialogRef.element

                    // The pending intent entry is cleared as soon as extraction is set up,
                    // whatever the outcome.
                    fragment.intentGameEntry = null

                    // Non-cancelable so the dialog cannot be closed while extraction runs.
                    dialog.cancelable(false)

                    progessContent.setText(R.string.extract_progress_content)

                    val resultRef = Ref.ObjectRef<File>()
                    val result = File(fragment.gameEntry.executable)
                    resultRef.element = result

                    val parent = result.parent

                    // A bare name such as Game.exe has a null parent, so the progress dialog is
                    // dismissed and an error is shown instead of extracting.
                    if (parent.isNullOrBlank()) {
                        progressDialogRef.element.dismiss()
                        MaterialDialog(fragment.requireContext())
                            .message(R.string.extract_error_content)
                            .positiveButton(R.string.dismiss)
                            .show()
                        return
                    }

                    // Prefers the resources/app subfolder when it exists. For example,
                    // /g/x/Game.exe with /g/x/resources/app present gives that subfolder;
                    // otherwise /g/x is used.
                    fragment.gameEntry.folder =
                        if (File("$parent/resources/app").exists()) "$parent/resources/app" else parent

                    val name = resultRef.element.name
                    val extractedRef = Ref.ObjectRef<File>()

                    // If extraction throws, extractedRef stays unset when ExtractionCallback kind
                    // 1 runs, and ExtractExceptionHandler kind 1 receives the failure.
                    CoroutineScope(Dispatchers.IO).launch(ExtractExceptionHandler(1, fragment, @Suppress("UNCHECKED_CAST") (progressDialogRef as Ref.ObjectRef<MaterialDialog?>))) {
                        // Unpacks a packed executable into the game folder; the file to use as the
                        // executable afterwards goes to extractedRef.
                        extractedRef.element = extractExecutable(fragment, resultRef.element)
                    }.invokeOnCompletion(ExtractionCallback(fragment, progressDialogRef, extractedRef, 1))

                    // Shown after launch; the work runs on Dispatchers.IO, so this UI call is not
                    // held up by extraction.
                    dialog.show()
                }
            }
            // Imports and drops the pending intent entry. Kind 2 imports but keeps it, and kind 3
            // and above only drop it.
            1 -> {
                fragment.importArchive()
                fragment.intentGameEntry = null
            }
            2 -> {
                fragment.importArchive()
            }
            3 -> {
                fragment.intentGameEntry = null
            }
            else -> {
                fragment.intentGameEntry = null
            }
        }
    }
}
