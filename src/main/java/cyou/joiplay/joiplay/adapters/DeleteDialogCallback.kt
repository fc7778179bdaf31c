/*
 * Dialog callback that, on each press, launches showDeleteDialog on the main thread with the
 * stored progress dialog, game, file, adapter, context and view holder.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.commons.models.Game
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File

class DeleteDialogCallback(private val progDialog: MaterialDialog, private val item: Game, private val file: File?, private val owner: GameListAdapter, private val context: Context?, private val viewHolder: FileViewHolder) : Function1<MaterialDialog, Unit> {
    override operator fun invoke(dialog: MaterialDialog) {
        // Each press builds its own main-thread scope, and nothing keeps a reference to it, so the
        // launched work is never cancelled from here.
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            showDeleteDialog(dialog, progDialog, item, file, owner, context, viewHolder)
        }
    }
}
