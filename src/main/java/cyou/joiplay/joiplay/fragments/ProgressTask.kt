package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.LauncherUtils
import app.detect.EngineDetector
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Prepares the executable file and reads its info off the main thread, then checks the
 * detected engine id before finishing the game setup:
 *   1. No engine detected -> dismiss the progress dialog and show a message.
 *   2. Engine not among the known ones -> dismiss the progress dialog and show an error dialog.
 */
internal suspend fun runProgressTask(
    fragment: LauncherFragment,
    executableFile: Ref.ObjectRef<File>,
    progressDialog: Ref.ObjectRef<MaterialDialog>,
    executableFilename: String,
    rgssaFile: Ref.ObjectRef<File?>,
) {
    // The two IO blocks run one after the other: each withContext suspends until its block
    // returns, so the info fetch starts only once the executable file is prepared.
    withContext(Dispatchers.IO) { executableFile.element = extractExecutable(fragment, executableFile.element) }
    withContext(Dispatchers.IO) { resolveGameType(fragment.gameEntry) }

    // Dialog work is posted with runOnUiThread because the dispatcher this function resumes on
    // after withContext depends on the caller.
    if (fragment.gameEntry.type.isBlank()) {
        fragment.requireActivity().runOnUiThread {
            progressDialog.element.dismiss()
            LauncherUtils.showSnackbar(fragment.requireContext(), fragment.requireView(), R.string.game_not_recognized)
        }
        // Returning here skips addGameEntry; the progress dialog is dismissed on this path.
        return
    }
    // Blank ids were handled above, so this catches only non-blank ids missing from
    // knownEngineIds.
    if (fragment.gameEntry.type !in EngineDetector.knownEngineIds) {
        fragment.requireActivity().runOnUiThread {
            progressDialog.element.dismiss()
            val dialog = MaterialDialog(fragment.requireContext())
            dialog.message(
                text = fragment.requireContext().resources.getString(
                    R.string.game_engine_unsupported,
                    EngineDetector.getEngineDisplayName(fragment.gameEntry.type)
                )
            )
            dialog.positiveButton(R.string.ok) { dialog.dismiss() }
            dialog.show()
        }
        // Unsupported engines also stop here, so setup never runs for them.
        return
    }

    withContext(Dispatchers.IO) {
        // The unpacked file (a projector's .swf) when there is one, else the picked executable.
        rgssaFile.element = addGameEntry(fragment, executableFile.element.path)
    }
}
