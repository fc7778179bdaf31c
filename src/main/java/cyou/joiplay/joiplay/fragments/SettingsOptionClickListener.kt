/*
 * Handles clicks on settings options, with the kind picking the action. Kind 0 saves the
 * fragment's current game settings on an IO coroutine guarded by LauncherExceptionHandler. Kind 1
 * opens a folder chooser at storagePath that lets the user create folders. Any other kind shows a
 * single-choice list of three RPG Maker engine names and hands the choice to MessageLookupAction.
 */
package cyou.joiplay.joiplay.fragments

import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.folderChooser
import com.afollestad.materialdialogs.list.listItemsSingleChoice

import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.LauncherExceptionHandler
import cyou.joiplay.joiplay.utilities.MessageLookupAction

import dialogs.SafeMaterialDialog

import java.io.File

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingsOptionClickListener(
    val fragment: SettingsFragment,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val fragment = fragment
        when (kind) {
            0 -> {
                // The current game is read at click time on the calling thread, before the
                // coroutine starts.
                val game = fragment.currentGame
                val store = fragment
                // The handler is passed as a context element, so an exception thrown by
                // persistSettings goes to it.
                CoroutineScope(Dispatchers.IO).launch(
                    LauncherExceptionHandler(CoroutineExceptionHandler.Key, 7),
                    block = {
                        store.persistSettings(game)
                    }
                )
            }

            1 -> {
                val materialDialog = SafeMaterialDialog(fragment.requireContext())
                materialDialog.title(R.string.select_game_folder, null)
                materialDialog.folderChooser(
                    fragment.requireContext(),
                    File(fragment.storagePath),
                    allowFolderCreation = true,
                    selection = FileSelectionCallback(0)
                )
                materialDialog.positiveButton(null, null, SettingsActionCallback(fragment, 0))
                materialDialog.show()
            }

            else -> {
                val fragment = fragment
                // requireContext throws if the fragment is not attached to a context at click
                // time.
                val context = fragment.requireContext()
                // Engine display names mapped to their ids
                val map = mapOf<CharSequence, String>(
                    Pair("RPG Maker XP", "rpgmxp"),
                    Pair("RPG Maker VX", "rpgmvx"),
                    Pair("RPG Maker VX Ace", "rpgmvxace")
                )
                // This branch uses a plain MaterialDialog, unlike the SafeMaterialDialog used in
                // kind 1.
                val materialDialog = MaterialDialog(context)
                materialDialog.listItemsSingleChoice(
                    items = map.keys.toList(),
                    selection = MessageLookupAction(context, map)
                )
                // The confirm button has no click handler of its own. The choice reaches
                // MessageLookupAction through the selection callback.
                materialDialog.positiveButton(R.string.confirm_btn_label, null, null)
                materialDialog.show()
            }
        }
    }
}
