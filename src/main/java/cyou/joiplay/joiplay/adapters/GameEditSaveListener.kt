/*
 * Saves edits from the game edit dialog. It reads the name and icon fields into shared Refs and
 * builds a new Game that keeps the old id, folder, executable, date and play count. It writes that
 * Game into the persisted game map and into JoiPlay.gameMap. It then replaces the row at the
 * holder's position in the adapter, navigates back to the game list and resets the adapter's
 * games.
 */
package cyou.joiplay.joiplay.adapters

import cyou.joiplay.joiplay.utilities.logUtilsLog2
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputLayout
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.models.GameMapLoader
import cyou.joiplay.joiplay.models.save
import cyou.joiplay.joiplay.utilities.LauncherUtils
import kotlin.jvm.internal.Ref

class GameEditSaveListener(
    private val name: Ref.ObjectRef<String>,
    private val nameEditView: TextInputLayout,
    private val gameIcon: Ref.ObjectRef<String?>,
    private val nameIconView: TextInputLayout,
    private val game: Game,
    private val type: Ref.ObjectRef<String>,
    private val desc: Ref.ObjectRef<String?>,
    private val viewHolder: FileViewHolder,
    private val adapter: GameListAdapter,
    private val context: Context,
    private val dialog: MaterialDialog
) :
    View.OnClickListener {

    override fun onClick(view: View) {
        name.element = nameEditView.editText?.text?.toString() ?: ""
        gameIcon.element = nameIconView.editText?.text?.toString()
        val newGame = Game(
            scoped = game.scoped,
            title = name.element, id = game.id, folder = game.folder,
            execFile = game.execFile,
            type = type.element,
            icon = gameIcon.element,
            version = desc.element,
            date = game.date, playCount = game.playCount
        )

        // The map is saved before the position check, so the edit is persisted even when the list
        // row cannot be updated.
        val gameMap = GameMapLoader.INSTANCE.load()
        gameMap.map[game.id] = newGame
        gameMap.save()
        JoiPlay.gameMap = gameMap

        try {
            val index = viewHolder.adapterPosition
            // adapterPosition is -1 (RecyclerView.NO_POSITION) once the holder is no longer bound.
            // An out-of-range index returns early, which leaves the dialog open with an error
            // snackbar.
            if (index >= 0 && index < adapter.games.size) {
                adapter.games[index] = newGame
                adapter.notifyItemChanged(index)
                adapter.notifyDataSetChanged()

                val navController = (context as MainActivity).navController
                navController.navigate(R.id.game_list, Bundle())

                adapter.resetGames()
            } else {
                LauncherUtils.showSnackbar(
                    context, dialog.view, R.string.game_save_error
                )
                return
            }
        } catch (e: Exception) {
            // Any failure here, including a context that is not a MainActivity, is logged and
            // reported. The dialog is still dismissed below.
            JoiPlay.appContext.logUtilsLog2("Error: ${Log.getStackTraceString(e)}")
            LauncherUtils.showSnackbar(
                context, dialog.view, R.string.game_save_error
            )
        }
        dialog.dismiss()

    }
}
