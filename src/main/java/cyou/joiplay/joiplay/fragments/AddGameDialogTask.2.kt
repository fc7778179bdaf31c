/*
 * Imports a user-picked document tree into a game folder on external storage, then works out the
 * game's engine and either saves the game or tells the user why not. importFolder shows a
 * non-cancelable progress dialog, derives a unique id from the title and launches copyGameFiles on
 * an IO coroutine. copyGameFiles copies, deletes the folder if the copy throws, then runs
 * detection and picks one of three outcomes. The id lives in the shared searchText field, and
 * saveNewGame reads it as the game's key, so it must be set before the copy starts. The helper
 * dialogs run on the main thread.
 */
package cyou.joiplay.joiplay.fragments

import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.documentfile.provider.DocumentFile
import com.afollestad.materialdialogs.customview.customView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.os.Handler
import android.os.Looper
import android.util.Log
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.FileUtils
import cyou.joiplay.joiplay.utilities.LauncherUtils
import app.detect.EngineDetector
import dialogs.SafeMaterialDialog
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Dismisses the progress dialog and names the detected engine id in an "engine not supported"
 * message.
 */
private fun LauncherFragment.showErrorDialog(
    progDialog: MaterialDialog,
    gameType: Ref.ObjectRef<String>
) {
    progDialog.dismiss()

    val dialog = MaterialDialog(requireContext())
    dialog.message(
        text = requireContext().resources.getString(
            R.string.app_game_engine_not_supported_error,
            EngineDetector.getEngineDisplayName(gameType.element)
        )
    ).positiveButton(R.string.gen_ok) {
        dialog.dismiss()
    }.show()
}

private fun LauncherFragment.showCopyFailureDialog(progDialog: MaterialDialog) {
    // The completion handler in importFolder also dismisses this dialog, so dismissing again may
    // fail and is only logged.
    try {
        progDialog.dismiss()
    } catch (e: Exception) {
        Log.d("JoiPlay", "Dialog is already dismissed.")
    }

    val errDialog = SafeMaterialDialog(requireContext())
    errDialog.message(R.string.app_game_copy_error).positiveButton(
        res = R.string.gen_ok,
        click = { errDialog.dismiss() }
    ).show()
}

private fun LauncherFragment.showDoneSnackbar(progDialog: MaterialDialog) {
    progDialog.dismiss()
    LauncherUtils.showSnackbar(requireContext(), requireView(), R.string.app_game_copy_finished)
}

suspend fun LauncherFragment.copyGameFiles(
    folder: File,
    sourceUri: Uri,
    gameType: Ref.ObjectRef<String>,
    progDialog: MaterialDialog,
    gameTitle: String,
    icon: String,
    gameVersion: String,
    rgssaFile: Ref.ObjectRef<File?>
) {
    if (!folder.exists())
        folder.mkdirs()

    try {
        val millisecondsAtStartOfCopy = System.currentTimeMillis()
        // API 26 and up copies the tree in parallel, API 24–25 copies files in parallel, and older
        // versions copy sequentially. If documentImporter is null, nothing is copied and detection
        // still runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            JoiPlay.documentImporter?.copyTreeInParallel(sourceUri, folder)
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            JoiPlay.documentImporter?.copyFilesInParallel(sourceUri, folder)
        } else {
            JoiPlay.documentImporter?.copyTree(sourceUri, folder)
        }

        val millisecondsAtEndOfCopy = System.currentTimeMillis()
        // Integer division truncates, so 2500 ms is logged as 2 seconds.
        Log.d("JoiFile", "Copying took " + (millisecondsAtEndOfCopy - millisecondsAtStartOfCopy) / 1000 + " seconds")
    } catch (err: Exception) {
        Log.d("JoiFile", "Could not copy files" + "\n" + Log.getStackTraceString(err))

        // Try to clean up what we've imported.
        try {
            // A failed cleanup is swallowed so the error dialog is still shown.
            FileUtils.deleteDirectory(folder)
        } catch (err2: Exception) {
        }

        // This coroutine runs on IO, so the dialog is posted to the main looper, and the return
        // skips detection.
        val mainHandler = Handler(Looper.getMainLooper())
        val myRunnable = Runnable { showCopyFailureDialog(progDialog) }
        mainHandler.post(myRunnable)
        return
    }

    val exeFile = File(folder.absolutePath + "/Game.exe")
    gameType.element = FileUtils.findGameTypeAsync(folder, exeFile)
    // A blank type means detection found nothing, so only the "copy finished" snackbar is shown
    // and no game is saved.
    if (gameType.element.isBlank())
    {
        requireActivity().runOnUiThread { showDoneSnackbar(progDialog) }
    }
    else if (!EngineDetector.knownEngineIds.contains(gameType.element)) {
        requireActivity().runOnUiThread { showErrorDialog(progDialog, gameType) }
    } else {
        // saveNewGame writes files and the game map, so it stays off the main thread.
        withContext(Dispatchers.IO) {
            saveNewGame(
                folder, gameTitle, icon, gameVersion, gameType, rgssaFile
            )
        }
    }
}

/**
 * The folder picked in the document-tree picker (DialogOptionsCallback kind 0): copied into a new
 * game folder named by its id, then detected and saved under the entry's title (else the folder's
 * name).
 */
fun LauncherFragment.importFolder(uri: Uri) {
    val progDialog = SafeMaterialDialog(requireContext()).customView(R.layout.loading_dialog_new).cancelable(false)
    progDialog.show()
    // If the entry's title is blank, the tree's display name is used, or an empty string if there
    // is none.
    val title = gameEntry.title.ifBlank { DocumentFile.fromTreeUri(requireContext(), uri)?.name ?: "" }
    // saveNewGame reads this field as the map key for the new game.
    searchText = LauncherUtils.makeUniqueId(title)
    val folder = File(Environment.getExternalStorageDirectory(), "JoiPlay/games/$searchText")
    // The completion handler runs on success, failure or cancellation, so the progress dialog is
    // always closed.
    CoroutineScope(Dispatchers.IO).launch {
        // gameType starts empty and is filled by detection, and the rgssaFile ref starts null.
        copyGameFiles(folder, uri, Ref.ObjectRef<String>().apply { element = "" }, progDialog, title,
            gameEntry.icon, gameEntry.version, Ref.ObjectRef())
    }.invokeOnCompletion { postToUi { progDialog.dismiss() } }
}
