/*
 * Drives the launcher's file-chooser flow, with the integer kind choosing the action. Kind 0 opens
 * a chooser that starts near the current game's executable and sends the pick to GameEntryCallback
 * kind 1. Its cancel button is another instance of this class with kind 1, which closes the
 * chooser and returns to the fragment's icon dialog. Any other kind reopens the icon dialog only.
 */
package cyou.joiplay.joiplay.fragments

import android.content.Context
import android.os.Environment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.fileChooser
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import java.io.File

// Dialog callbacks of the launcher's file chooser; [kind] selects the action.
class FileChooserCallback(
    val fragment: LauncherFragment,
    val context: Context,
    val kind: Int,
) : Function1<MaterialDialog, Unit> {

    /**
     * Builds the kind 0 callback, which opens the chooser.
     */
    constructor(context: Context, fragment: LauncherFragment) : this(fragment, context, 0)

    override fun invoke(dialog: MaterialDialog) {
        when (kind) {
            0 -> {
                // Opens a file chooser starting at the folder of the current executable.
                val filter = DialogActionCallback3(6)
                // The dialog argument is not used here. A fresh chooser is built on the stored
                // context instead.
                SafeMaterialDialog(context)
                    .title(R.string.dialog_title_file_chooser)
                    .negativeButton(
                        R.string.dialog_cancel_button,
                        click = FileChooserCallback(fragment, context, 1)
                    )
                    .positiveButton(
                        R.string.dialog_ok_button,
                        click = { DialogActionCallback3(7)(it) }
                    )
                    .noAutoDismiss()
                    .fileChooser(
                        context = fragment.requireContext(),
                        initialDirectory = File(
                            (try {
                                // The start folder is the parent of gameEntry.executable when that
                                // file exists, e.g. /sdcard/Games/x/Game.exe gives
                                // /sdcard/Games/x. Otherwise the external storage root is used,
                                // and the same happens on any exception or a null parent.
                                if (File(fragment.gameEntry.executable).exists())
                                    File(fragment.gameEntry.executable).parent
                                else {
                                    if (Environment.getExternalStorageDirectory().absolutePath != null) Environment.getExternalStorageDirectory().absolutePath
                                    else {
                                        Environment.getExternalStorageDirectory().absolutePath
                                    }
                                }
                            } catch (e: Exception) {
                                Environment.getExternalStorageDirectory().absolutePath
                            }) ?: Environment.getExternalStorageDirectory().absolutePath
                        ),
                        filter = { filter(it) as Boolean },
                        selection = GameEntryCallback(fragment, context, 1)
                    )
                    .show()
            }
            // Closes the chooser before reopening the icon dialog, so the two are not stacked.
            1 -> {
                dialog.dismiss()
                fragment.showIconDialog(context)
            }
            else -> {
                // Reopens the icon dialog without dismissing the dialog passed in.
                fragment.showIconDialog(context)
            }
        }

    }
}
