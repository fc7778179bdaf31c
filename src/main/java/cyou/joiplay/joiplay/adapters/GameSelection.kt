package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ListPopupWindow
import app.config.GlobalStore
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.FileManagerActivity
import cyou.joiplay.joiplay.activities.PluginEditorActivity
import cyou.joiplay.joiplay.models.GameMapLoader
import cyou.joiplay.joiplay.models.GameMenuItem
import cyou.joiplay.joiplay.utilities.RtpManager
import cyou.joiplay.joiplay.utilities.LauncherUtils

/**
 * Runs the entry picked in a game's menu (built by GameListAdapter.showGameMenu). Entries are told
 * apart by their title, since the engine-specific ones shift the positions.
 */
class GameSelection(
    private val game: Game,
    private val items: ArrayList<GameMenuItem>,
    private val adapter: GameListAdapter,
    private val holder: FileViewHolder,
    private val popup: ListPopupWindow,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        popup.dismiss()
        val itemView = holder.itemView
        when (items[position].title) {
            R.string.open -> LauncherUtils.launchGame(itemView.context, game)
            R.string.openPlugins -> openWithGameFolder(itemView.context, PluginEditorActivity::class.java, game)
            R.string.open_location -> openWithGameFolder(itemView.context, FileManagerActivity::class.java, game)
            R.string.game_info -> GameListAdapter.showGameInfo(holder, game)
            R.string.game_menu_shortcut -> createShortcutFromView(itemView, game)
            R.string.game_menu_rv -> showMenuLaunchRv(itemView, game)
            R.string.extract_resources -> runDecryptProject(itemView.context, game)
            R.string.convert_icons -> offerRgssExtraction(itemView.context, game)
            R.string.game_menu_edit -> showGameEditDialog(holder, adapter, game)
            R.string.removeGame -> showRemoveGameDialog(holder, adapter, game)
            R.string.game_menu_options -> showGameOptions(itemView.context, game)
            R.string.force_renpy_sdk -> installXdeRpy(itemView, game)
            R.string.extract_rpa -> showMenuInstallXun(game, itemView)
            // The RTP set-up for the game's engine (AdapterRunnable's RtpManager kind).
            R.string.selectRTP -> itemView.post(AdapterRunnable(RtpManager(itemView.context, game.type), 3))
            R.string.game_menu_patch -> showPatchDialog(holder, adapter, game)
            R.string.reloadGame -> reloadGame(holder, adapter, game)
        }
    }
}

/** Starts one of the game's tools (plugin editor, file manager) on the game's folder. */
private fun openWithGameFolder(context: Context, activity: Class<*>, game: Game) =
    context.startActivity(Intent(context, activity).putExtra("gameFolder", game.folder))

/** Reads the game's saved entry (games.json) again into the library and onto its card. */
private fun reloadGame(holder: FileViewHolder, adapter: GameListAdapter, game: Game) {
    val saved = GameMapLoader.INSTANCE.load().map[game.id] ?: return
    GlobalStore.getGameMap().map[game.id] = saved
    val index = holder.bindingAdapterPosition
    adapter.games[index] = saved
    adapter.resetGames()
    adapter.notifyItemChanged(index)
}
