/*
 * Callbacks for file chooser dialogs on the game list. One takes a picked file as a game icon: it
 * stores the path in a Ref shared with the caller and shows a preview. The other exports a game
 * into a picked folder. The export starts on the main dispatcher under SaveFailedErrorHandler,
 * zips on the IO dispatcher, then posts the dialog dismissal back to the main thread.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.core.net.toUri
import coil.imageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Scale
import coil.transform.RoundedCornersTransformation
import coil.transition.Transition
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.commons.models.Game
import dialogs.SafeMaterialDialog
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FileSelectCallback(
    private val imageViewPath: Ref.ObjectRef<String?>,
    private val gameIconDialogText: TextView,
    private val imageView: ImageView,
    private val iconDialog: MaterialDialog,
) :
    (MaterialDialog, File) -> Unit {
    override fun invoke(dialog: MaterialDialog, name: File) {
        // Directories and other entries that are not regular files are ignored, so the Ref and the
        // label keep their old values.
        if (name.isFile
        ) {
            // The caller reads this shared Ref after the dialog closes to get the chosen path.
            imageViewPath.element = name.path
            val fileName = name.name
            gameIconDialogText.text = fileName

            // The preview is cached on disk and rounded with the icon dialog's corner radius,
            // falling back to 0f (square corners) when the radius is null.
            val uri: Uri = name.toUri()
            // Get an instance of ImageLoader
            val imageLoader = imageView.context.imageLoader

            // Create the request
            val request = ImageRequest.Builder(imageView.context)
                .data(uri)
                .target(imageView)
                .diskCachePolicy(CachePolicy.ENABLED)
                .transition(Transition.NONE)
                .transformations(RoundedCornersTransformation(iconDialog.cornerRadius ?: 0f))
                .scale(Scale.FILL)
                .build()
            imageLoader.enqueue(request)
        }
    }
}

class FileSelectCallback2(
    private val context: Context,
    private val exportDialog: SafeMaterialDialog,
    private val game: Game,
    private val adapter: GameListAdapter
) : (MaterialDialog, File) -> Unit {
    override fun invoke(dialog: MaterialDialog, name: File) {
        // An exception thrown while zipping reaches SaveFailedErrorHandler, because the IO block
        // runs inside this coroutine.
        CoroutineScope(Dispatchers.Main).launch(SaveFailedErrorHandler(context)) {
            withContext(Dispatchers.IO) {
                ExportGameAction(exportDialog, context, game, adapter, name)
            }
        }
    }
}

/** Exports a game: its folder is zipped as <id>.zip into the chosen folder, then the export dialog closes. */
internal fun ExportGameAction(exportDialog: MaterialDialog, context: Context, game: Game, adapter: GameListAdapter, folder: File) {
    // For a game with id abc and the chosen folder /sdcard/Backup, the archive is written to
    // /sdcard/Backup/abc.zip.
    net.lingala.zip4j.ZipFile(File(folder, "${game.id}.zip")).addFolder(File(game.folder))
    CoroutineScope(Dispatchers.Main).launch { exportDialog.dismiss() }
}
