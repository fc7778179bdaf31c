/*
 * Acts as a one-argument callback whose mode chooses how the untyped constructor values and the
 * argument are read. Mode 2 relays a finished export job to the main thread, and mode 3 opens a
 * folder chooser for a game. Mode 1 records a title's match score in a map, and mode 0 writes a
 * file into a picked document tree behind a progress dialog. Any other mode dismisses a dialog and
 * reports a settings export.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.documentfile.provider.DocumentFile
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.files.folderChooser
import com.google.android.material.progressindicator.LinearProgressIndicator
import cyou.joiplay.commons.models.Game
import cyou.joiplay.commons.models.PrimitiveData
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.GameEntry
import dialogs.AppDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import preferences.PrimitiveDataReader
import saf.DocumentTreePicker
import settings.SettingsStore
import widgets.StatusTextView
import java.io.File
import kotlin.jvm.internal.Ref.BooleanRef

class FileManagerCallback(val context: Any, val mode: Int, val file: Any?, val owner: Any?) : (Any?) -> Unit {
    /**
     * Fixes mode 2 so an export job's completion can carry the progress dialog, context and
     * adapter.
     */
    constructor(dialog: MaterialDialog, context: Context, owner: FileManagerAdapter) : this(context, 2, dialog, owner)

    override fun invoke(value: Any?) {
        when (mode) {
            2 -> {
                value as Throwable?
                file as MaterialDialog
                context as Context
                owner as FileManagerAdapter

                // Completion handlers can run on the IO thread, so the dialog and adapter work is
                // posted to the main looper; value is null when the job finished normally.
                Handler(Looper.getMainLooper()).post(OpenPlugin(value, file, context, owner))
            }
            3 -> {
                value as MaterialDialog
                context as GameListAdapter
                file as GameViewHolder
                owner as Game

                val itemContext = file.itemView.context
                val filter = FolderFilter(8)
                val chooser = AppDialog(itemContext)
                chooser.message(R.string.select_folder)
                val app: Map<String, PrimitiveData> = SettingsStore.getSettings().app
                val absolutePath = Environment.getExternalStorageDirectory().absolutePath
                // The chooser starts at the stored defFolder setting, falling back to the external
                // storage root.
                val defFolder = PrimitiveDataReader.getString(app, "defFolder", absolutePath)
                chooser.folderChooser(
                    itemContext,
                    File(defFolder),
                    filter,
                    selection = FolderChosenCallback(itemContext, chooser, owner, context, 0)
                )
                chooser.show()
            }
            1 -> {
                value as GameEntry
                context as LinkedHashMap<GameEntry, Int>
                file as GameListAdapter2
                owner as String

                // Keyed by entry, so scoring the same entry twice overwrites its earlier score;
                // owner holds the query.
                context[value] = file.matchScore(value.title, owner)
            }
            0 -> {
                value as Uri
                context as Context
                file as File?
                Log.d("FileManager", "Got uri = $value")
                val tree = DocumentFile.fromTreeUri(context, value)
                // A null file falls back to the name exported.file; the document is null when the
                // tree could not be opened or createFile failed.
                val documentName = file?.name ?: "exported.file"
                val folder = tree?.createFile("*/*", documentName)

                val dialog = AppDialog(context).cancelable(false).customView(R.layout.export_file_dialog)
                val progressBar: LinearProgressIndicator =
                    dialog.getCustomView().findViewById(R.id.progressBar)
                dialog.getCustomView().findViewById<StatusTextView>(R.id.progressDlgText).text =
                    context.resources.getString(R.string.exporting_start)
                dialog.show()

                // Both the new document and the source must exist; otherwise the progress dialog
                // is closed at once and nothing is written.
                if (folder != null && file != null) {
                    // Only this branch reads owner as a picker.
                    val treePicker = owner as DocumentTreePicker
                    CoroutineScope(Dispatchers.IO).launch {
                        treePicker.exportFile(file, folder)
                    }.invokeOnCompletion(ExportCompletionHandler(dialog, 3, context))
                } else {
                    dialog.dismiss()
                }
            }
            else -> {
                // context is the dialog to close, and file is a flag whose value chooses which of
                // the two done messages appears.
                context as AppDialog
                file as BooleanRef
                owner as View

                context.dismiss()
                if (file.element) {
                    val doneDialog = AppDialog(owner.context)
                    doneDialog.title(R.string.settingsExportDone)
                    doneDialog.message(R.string.hideSettingMessage)
                    doneDialog.positiveButton(R.string.ok, click = DialogButtonAction(doneDialog, 4))
                    doneDialog.show()
                } else {
                    val doneDialog = AppDialog(owner.context)
                    doneDialog.title(R.string.settingsExportDone)
                    doneDialog.message(R.string.settingsNoFileToAHideFileInclude)
                    doneDialog.positiveButton(R.string.ok, click = DialogButtonAction(doneDialog, 5))
                    doneDialog.show()
                }
            }
        }
    }
}
