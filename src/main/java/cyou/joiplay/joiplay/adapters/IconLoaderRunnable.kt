/*
 * Loads the bundled white app icon into a list item's image view, tinted with the colorOnSurface
 * attribute from the item's theme. The constructor keeps the view and holder for run. run builds
 * one Coil request and enqueues it, so the image arrives asynchronously after run returns.
 */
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

class IconLoaderRunnable : Runnable {
    /**
     * Picks a branch in run. Both branches issue the same request, so any value gives the same
     * image.
     */
    private val mode: Int
    private val owner: AppCompatImageView
    private val holder: FileViewHolder

    /**
     * Nothing is loaded until run is called.
     */
    constructor(owner: AppCompatImageView, holder: FileViewHolder, mode: Int) {
        this.mode = mode
        this.owner = owner
        this.holder = holder
    }


    override fun run() {
        val viewHolder = holder
        val imageView = owner
        when (mode) {

            0 -> {
                // Both caches are disabled, so every run decodes the asset again. The placeholder
                // shows until the icon is drawn.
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
                            // With resolveRefs set to true, theme references are followed to the
                            // final colour, and that colour's int value in data becomes the tint.
                            viewHolder.itemView.context.theme.resolveAttribute(R.attr.colorOnSurface, this, true)
                        }.data))
                    .build()

                imageLoader.enqueue(request)
            }
            else -> {
                // Uses the same asset, cache policies, placeholder and tint as mode 0.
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
                            viewHolder.itemView.context.theme.resolveAttribute(R.attr.colorOnSurface, this, true)
                        }.data))
                    .build()

                imageLoader.enqueue(request)
            }

        }
    }
}
