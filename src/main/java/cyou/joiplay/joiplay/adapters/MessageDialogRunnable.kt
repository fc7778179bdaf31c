/*
 * Defers a dialog until the runnable is run, choosing it by actionType. Action 0 hands the view to
 * GameListAdapterOnBindViewHolderClick.showDialog, and 1 shows the mandatory-update notice.
 */
package cyou.joiplay.joiplay.adapters

import android.view.View
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog

class MessageDialogRunnable(val view: View, val actionType: Int) : Runnable {
    override fun run() {
        // Every value other than 0 and 1 falls to the else branch: for example 2 or -1 shows the
        // re-update message under the same title with a single OK button.
        when(actionType) {
            0 -> {
                GameListAdapterOnBindViewHolderClick.showDialog(view)
            }

            1 -> {
                val builder = SafeMaterialDialog(
                    view.context
                )
                    .title(R.string.mandatory_game_update_title)
                    .message(R.string.mandatory_game_update_message)
                    .positiveButton(R.string.general_ok)

                builder.show()
            }

            else -> {

                val builder = SafeMaterialDialog(
                    view.context
                )
                    .title(R.string.mandatory_game_update_title)
                    .message(R.string.mandatory_game_re_update_message)
                    .positiveButton(R.string.general_ok)

                builder.show()
            }
        }
    }
}
