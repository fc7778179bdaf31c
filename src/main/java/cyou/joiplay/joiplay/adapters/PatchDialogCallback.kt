/*
 * File-chosen callback that runs PatchDialogTask for the picked file on the main dispatcher, with
 * PatchErrorHandler placed in the coroutine context.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.progressindicator.LinearProgressIndicator
import cyou.joiplay.commons.models.Game
import dialogs.SafeMaterialDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import kotlin.jvm.internal.Ref

class PatchDialogCallback(private val owner: GameListAdapter, private val context: Context?, private val item: Game, private val viewHolder: FileViewHolder, private val builder: SafeMaterialDialog?) : Function2<MaterialDialog, File, Unit> {
    override operator fun invoke(dialog: MaterialDialog, file: File) {
        // Empty refs shared by the task and the error handler, so both see whatever progress
        // dialog and bar are stored there; context and builder must be non-null, or the !! below
        // throws.
        val progDialog = Ref.ObjectRef<MaterialDialog?>()
        val progressBar = Ref.ObjectRef<LinearProgressIndicator?>()
        CoroutineScope(Dispatchers.Main).launch(PatchErrorHandler(owner, progDialog, context)) {
            PatchDialogTask(file, item, context!!, progressBar, owner, viewHolder, progDialog, builder!!).run()
        }
    }
}
