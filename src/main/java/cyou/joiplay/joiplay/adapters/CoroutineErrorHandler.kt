package cyou.joiplay.joiplay.adapters

import android.net.Uri
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView
import coil.imageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Scale
import coil.transition.Transition
import cyou.joiplay.joiplay.R
import dialogs.ColorTransformation
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The game list's icon fallback (mode 0); the handlers once merged into it for HTMLActivity and
 * InstallerActivity stand in PathCacheErrorHandler and InstallerCleanupErrorHandler.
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
                    .transition(Transition.NONE)
                    .placeholder(R.drawable.placeholder_icon)
                    .transformations(ColorTransformation(
                        // Tint colour resolved from the item's theme
                        TypedValue().apply {
                            (holder as FileViewHolder).itemView.context.theme.resolveAttribute(R.attr.colorOnSurface, this, true)
                        }.data))
                    .build()

                imageLoader.enqueue(request)
            }

            // Modes 1 (HTMLActivity's path cache) and 2 (the installer's clean-up) stand in
            // PathCacheErrorHandler and InstallerCleanupErrorHandler.
            else -> Unit
        }
    }
}
