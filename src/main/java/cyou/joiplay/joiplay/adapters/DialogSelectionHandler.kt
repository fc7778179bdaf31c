/*
 * Reacts to an item picked in a list dialog, with mode deciding how the untyped constructor values
 * are read. Mode 0 matches the picked label against string resources to start an export of file,
 * either into a document tree picked next or into the default folder. Any other mode stores the
 * picked key in a reference holder and shows the label on a button.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.widget.Button
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.progressindicator.LinearProgressIndicator
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import dialogs.AppDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import widgets.StatusTextView
import java.io.File
import kotlin.jvm.internal.Ref.ObjectRef

class DialogSelectionHandler(
    val context: Any,
    val mode: Int,
    val file: Any?,
    val owner: Any
) : (Any?, Any?, Any?) -> Unit {
    override fun invoke(dialog: Any?, index: Any?, text: Any?) {
        when (mode) {
            0 -> {
                _invoke(
                    dialog as MaterialDialog,
                    index as Int,
                    text as CharSequence
                )
            }
            else -> {
                _invoke2(
                    dialog as MaterialDialog,
                    index as Int,
                    text as CharSequence
                )
            }
        }
    }

    private fun _invoke(
        dialog: MaterialDialog, index: Int, text: CharSequence
    ) {
        // These bare casts smart-cast the val properties for the rest of the method, so a caller
        // passing other types fails here with ClassCastException.
        context as Context
        owner as FileManagerAdapter
        file as File?

        if (text == context.resources.getString(R.string.context_menu_set_default)) {
            val treePicker = JoiPlay.treePicker
            if (treePicker != null) {
                // The next picked tree goes to FileManagerCallback mode 0, which writes file into
                // it; with no picker the hint still shows but no handler is set.
                treePicker.onTreePicked = FileManagerCallback(context, 0, file, treePicker)
            }

            val hintDialog = AppDialog(context)
            hintDialog.message(R.string.context_menu_set_default_hint)
            hintDialog.positiveButton(R.string.ok, click = TreePickerAction(treePicker, 0))
            hintDialog.show()
        } else if (text == context.resources.getString(R.string.context_menu_export)) {

            val view = AppDialog(context).cancelable(false).customView(R.layout.export_file_dialog)
            val progressBar: LinearProgressIndicator =
                view.getCustomView().findViewById(R.id.progressBar)
            // This local shadows the text parameter, and the export reports its progress through
            // it.
            val text: StatusTextView =
                view.getCustomView().findViewById(R.id.progressDlgText)
            view.show()

            val exportJob =
                CoroutineScope(Dispatchers.IO).launch {
                    FileManagerAdapter.exportToDefaultFolder(file, text, context)
                }

            // The secondary constructor selects mode 2, which posts the outcome (a failure cause,
            // or null) to the main thread.
            exportJob.invokeOnCompletion(FileManagerCallback(view, context, owner))
        }
    }

    private fun _invoke2(
        dialog: MaterialDialog, index: Int, text: CharSequence
    ) {
        context as ObjectRef<Any?>
        file as Map<String, Int>
        owner as Button
        // Takes the key at index in the map's iteration order, so index must be below the key
        // count.
        context.element = file.keys.toList()[index]
        owner.text = text
    }
}
