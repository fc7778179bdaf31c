package cyou.joiplay.joiplay.adapters

import android.net.Uri
import android.util.Log
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView
import coil.imageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Scale
import coil.transition.Transition
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.html.HTMLActivity
import cyou.joiplay.joiplay.installer.InstallerActivity
import cyou.joiplay.joiplay.installer.MessageUpdater
import cyou.joiplay.joiplay.utilities.FileUtils2
import dialogs.ColorTransformation
import app.dispatch2.TaskDispatcher
import app.documents.SourceCopyTask
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * One handler for three callers; the chosen constructor sets mode, and handleException casts owner
 * and holder to match it.
 */
class CoroutineErrorHandler : AbstractCoroutineContextElement, CoroutineExceptionHandler {

    private val mode: Int
    private val owner: Any
    private val holder: Any

    /**
     * Mode 0 replaces a list row's failed icon load with the bundled white icon.
     */
    constructor(imageView: AppCompatImageView, viewHolder: FileViewHolder) : super(CoroutineExceptionHandler) {
        mode = 0
        owner = imageView
        holder = viewHolder
    }

    /**
     * Mode 1 logs the failure and hands the copy task back to a dispatcher on the UI thread.
     */
    constructor(activity: HTMLActivity, b: SourceCopyTask) : super(CoroutineExceptionHandler) {
        mode = 1
        owner = activity
        holder = b
    }

    /**
     * Mode 2 deletes the source folder after an installer failure, bracketed by UI messages.
     */
    constructor(activity: InstallerActivity, source: File) : super(CoroutineExceptionHandler) {
        mode = 2
        owner = activity
        holder = source
    }


    override fun handleException(context: CoroutineContext, exception: Throwable) {
        when (mode) {
            0 -> {
                val imageView = owner as AppCompatImageView
                // Both caches are off, so this fallback neither reads from nor fills Coil's
                // caches; the placeholder shows until it decodes.
                val uri: Uri = Uri.parse("file:///android_asset/icon/iconwhite.png")
                // Get an instance of ImageLoader
                val imageLoader = imageView.context.imageLoader

                // Create the request
                val request = ImageRequest.Builder(imageView.context)
                    .data(uri)
                    .target(imageView)
                    .diskCachePolicy(CachePolicy.DISABLED)
                    .memoryCachePolicy(CachePolicy.DISABLED)
                    .scale(Scale.FILL)
                    .transitionFactory(Transition.Factory.NONE)
                    .placeholder(R.drawable.placeholder_icon)
                    .transformations(ColorTransformation(
                        // Tint colour resolved from the item's theme
                        TypedValue().apply {
                            (holder as FileViewHolder).itemView.context.theme.resolveAttribute(2130969954, this, true)
                        }.data))
                    .build()

                imageLoader.enqueue(request)
            }

            1 -> {
                val activity = owner as HTMLActivity
                FileUtils2.logToFile(activity.logfile, "Could not create path cache")
                FileUtils2.logToFile(
                    activity.logfile,
                    Log.getStackTraceString(exception)
                )
                // Logging runs on the coroutine's thread; only the follow-up work is posted to the
                // UI thread.
                activity.runOnUiThread(TaskDispatcher(holder as SourceCopyTask, 10))
            }

            else -> {
                // Reached for mode 2, the only other value a constructor sets.
                val activity = owner as InstallerActivity
                // Message 0 is posted before the delete and 1 after it, whether or not the delete
                // threw.
                activity.runOnUiThread(MessageUpdater(activity, 0))
                // deleteRecursively signals ordinary failure by returning false; the catch only
                // handles thrown exceptions.
                try {
                    (holder as File).deleteRecursively()
                } catch (e: Exception) {
                    Log.d(activity.TAG, Log.getStackTraceString(e))
                }
                activity.runOnUiThread(MessageUpdater(activity, 1))
            }
        }
    }
}
