/*
 * Applies a patch archive to one game and refreshes the list that shows it. run first shows a
 * non-cancelable progress dialog on the main thread. It then copies the archive's metadata onto
 * the game and extracts the archive with progress shown in the dialog's bar. Last, it swaps the
 * updated game into the adapter, saves the game map and posts a success dialog to the main looper.
 * The two Ref holders are shared with the caller: showProgressDialog fills them, and the
 * extraction and result steps read them afterwards.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.progressindicator.LinearProgressIndicator
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.models.GameMapLoader
import cyou.joiplay.joiplay.models.save
import cyou.joiplay.joiplay.utilities.RGA
import cyou.joiplay.joiplay.utilities.RgaUtils
import dialogs.SafeMaterialDialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import net.lingala.zip4j.ZipFile

class PatchDialogTask(
    private val file: File,
    private val item: Game,
    private val ctx: Context,
    private val progressBar: Ref.ObjectRef<LinearProgressIndicator?>,
    private val adapter: GameListAdapter,
    private val viewHolder: FileViewHolder,
    private val progDialog: Ref.ObjectRef<MaterialDialog?>,
    private val thisShow: MaterialDialog
) {
    suspend fun run() {
        val ui = Handler(Looper.getMainLooper())

        // Dialog work runs on the main thread because run() suspends and may be called off the UI
        // thread; it is done before extraction reads the progress bar.
        withContext(Dispatchers.Main) {
            showProgressDialog(
                progDialog,
                thisShow,
                progressBar,
                ctx
            )
        }

        val zipFile = ZipFile(file)

        // Only non-blank fields replace the game's own values, so an archive whose title is ""
        // keeps the existing title; a null result leaves the game unchanged.
        val game = RgaUtils.getGameAsync(zipFile)

        if (game != null) {
            if (!game.title.isNullOrBlank()) {
                item.title = game.title
            }

            if (!game.version.isNullOrBlank()) {
                item.version = game.version
            }

            if (!game.execFile.isNullOrBlank()) {
                item.execFile = game.execFile
            }

            if (!game.icon.isNullOrBlank()) {
                item.icon = game.icon
            }
        }

        // RGSS games get the patch archive beside their own, as the file "patch" in the game folder
        if (item.type == "rpgmxp" || item.type == "rpgmvx" || item.type == "rpgmvxace") {
            RgaUtils.unrgaAsync(
                ctx,
                ZipFile(file),
                File(
                    item.folder + File.separator + "patch"
                ),
                progressBar.element!!
            )
        } else {
            // Other games get the whole patch package extracted onto their folder
            RGA.unrgaAsync(
                ctx,
                ZipFile(file),
                File(item.folder),
                progressBar.element!!
            )
        }

        // Removing and re-inserting at the holder's position replaces the entry in place without
        // changing the list's order or size.
        adapter.games.removeAt(viewHolder.getBindingAdapterPosition())
        adapter.games.add(viewHolder.getBindingAdapterPosition(), item)
        adapter.resetGames()

        // The whole map is loaded and written back with this game stored under its existing id, so
        // the patched fields persist.
        val gameMap = GameMapLoader.INSTANCE.load()
        gameMap.map[item.id] = item
        gameMap.save()

        // Posting to the main looper keeps the adapter refresh and dialog work on the UI thread,
        // whatever thread run resumed on.
        ui.post(Runnable { showPatchResult(adapter, progDialog, ctx) })
    }

    companion object {
        private fun showProgressDialog(
            progDialog: Ref.ObjectRef<MaterialDialog?>,
            it: MaterialDialog,
            progressBar: Ref.ObjectRef<LinearProgressIndicator?>,
            ctx: Context
        ) {
            // Marked non-cancelable so the user cannot close it during extraction; showPatchResult
            // is what dismisses it.
            progDialog.element = SafeMaterialDialog(it.context)
                .cancelable(false)
                .customView(R.layout.dialog_unrga, null, false)


            // The safe calls and nullable cast leave the holder null if the custom view or its
            // progress indicator is not found.
            progressBar.element =
                (progDialog.element?.getCustomView()
                    ?.findViewById<View?>(R.id.dialog_unrga_linear_progress) as LinearProgressIndicator?)

            val progressText = progDialog.element?.getCustomView()
                ?.findViewById<TextView?>(R.id.dialog_unrga_text)
            progressText?.text = ctx.getText(R.string.game_patching)

            progDialog.element?.show()
        }

        /**
         * Closes the success dialog; the second argument is the dialog handed over by the button's
         * click callback.
         */
        private fun dismissDialog(builder: SafeMaterialDialog, it: MaterialDialog) {
            builder.dismiss()

        }

        private fun showPatchResult(
            adapter: GameListAdapter,
            progDialog: Ref.ObjectRef<MaterialDialog?>,
            ctx: Context
        ) {
            // Redraws the whole list after the in-place swap, then closes the progress dialog
            // before the success dialog opens.
            adapter.notifyDataSetChanged()
            progDialog.element?.dismiss()

            val builder = SafeMaterialDialog(
                ctx
            )
            builder.title(R.string.game_patch_success_title)
            builder.message(R.string.game_patch_success_message)
            builder.positiveButton(R.string.general_ok, null, click = { dismissDialog(builder, it) })
            builder.show()
        }
    }
}
