/*
 * Routes several dialog and job callbacks through one Function1 whose integer kind picks the
 * branch. Each branch casts fragment, arg and the incoming value to the types it expects, so a
 * kind paired with the wrong arg fails with a ClassCastException when invoked. Kind 1 needs a
 * CatalogListFragment, and every other kind needs a LauncherFragment. Kind 0 reacts to a
 * completion Throwable, and kind 2 swaps the calling dialog for a file chooser whose pick goes to
 * GameEntryCallback. Kind 1 and the fallback clear a fragment collection before running a supplied
 * callback.
 */
package cyou.joiplay.joiplay.fragments

import android.os.Environment
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.fileChooser
import app.config.GlobalStore
import cyou.joiplay.commons.models.PrimitiveData
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.widget.Toast
import cyou.joiplay.commons.models.PrimitiveDataReader
import java.io.File

// Callbacks used by the launcher and catalog fragments; [kind] selects the action.
class DialogActionCallback(
    val fragment: Fragment,
    val arg: Any?,
    val kind: Int,
) : Function1<Any?, Unit> {

    /**
     * Takes the calling dialog as arg and fixes kind to 2, the chooser branch.
     */
    constructor(dialog: SafeMaterialDialog, fragment: LauncherFragment) : this(fragment, dialog, 2)

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // Completion handler of the archive job: reports a failure.
                fragment as LauncherFragment
                @Suppress("UNCHECKED_CAST")
                val tt = arg as Ref.ObjectRef<MaterialDialog?>
                // A null value means the job ended without error, and then nothing happens.
                val error = value as Throwable?
                if (error != null) {
                    error.printStackTrace()
                    // Dialog work is posted with runOnUiThread because a completion handler runs
                    // on whichever thread finished the job.
                    fragment.requireActivity().runOnUiThread(ArchiveDialogAction(4, fragment, tt))
                    // The toast must be shown from the UI thread, so the IO coroutine hands it to
                    // postToUi.
                    CoroutineScope(Dispatchers.IO).launch {
                        fragment.postToUi { Toast.makeText(fragment.requireContext(), R.string.archive_dialog_failure, Toast.LENGTH_SHORT).show() }
                    }
                }
            }
            1 -> {
                fragment as CatalogListFragment
                @Suppress("UNCHECKED_CAST")
                val callback = arg as () -> Unit
                // Prefixes are emptied before the callback runs, so the callback sees an empty
                // collection.
                fragment.prefixes.clear()
                callback()
            }
            2 -> {
                // Opens a chooser starting at the default folder and closes the calling dialog.
                fragment as LauncherFragment
                arg as SafeMaterialDialog
                val filter = DialogActionCallback3(3)
                val chooserDialog = SafeMaterialDialog(arg.context)
                    .title(R.string.dialog_title_file_chooser)
                    .negativeButton(R.string.dialog_cancel_button, null) { DialogActionCallback3(4)(it) }
                    .positiveButton(R.string.dialog_ok_button, null) { DialogActionCallback3(5)(it) }
                // With noAutoDismiss the chooser stays open after a button press, and the button
                // handlers decide when to close it.
                chooserDialog.noAutoDismiss()
                val app: Map<String, PrimitiveData> = GlobalStore.getSettings().app
                // The external storage root is passed as the fallback value when reading defFolder
                // from the app settings.
                val defaultFolder = PrimitiveDataReader.getString(
                    app,
                    "defFolder",
                    Environment.getExternalStorageDirectory().absolutePath
                )
                // The filter result is cast to Boolean, so DialogActionCallback3(3) must return a
                // Boolean for each file; the pick goes to GameEntryCallback kind 0 together with
                // the chooser.
                chooserDialog.fileChooser(
                    context = fragment.requireContext(),
                    initialDirectory = File(defaultFolder),
                    filter = { filter(it) as Boolean },
                    selection = GameEntryCallback(fragment, chooserDialog, 0)
                )
                chooserDialog.show()
                // The calling dialog is dismissed only after the chooser is shown.
                arg.dismiss()
            }
            3 -> {
                fragment as LauncherFragment
                arg as MaterialDialog
                // Drops the pending intent entry, then closes the dialog.
                fragment.intentGameEntry = null
                arg.dismiss()
            }
            else -> {
                // Handles every kind not matched above, including negative ones: pendingItems is
                // emptied before the callback runs.
                fragment as LauncherFragment
                @Suppress("UNCHECKED_CAST")
                val callback = arg as () -> Unit
                fragment.pendingItems.clear()
                callback()
            }
        }
    }
}
