package listeners

import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.AppCompatImageView
import coil.request.ImageRequest
import cyou.joiplay.joiplay.adapters.FileViewHolder
import cyou.joiplay.joiplay.adapters.IconLoaderRunnable

/**
 * The image-load listener role of app/util2/ViewConfigHelper (the lines of its onError): when a
 * game icon fails to load, the bundled icon is put in its place. first is the image view, second
 * the row's holder.
 */
class ImageLoadListener(private val first: Any?, val kind: Int, private val second: Any?) : ImageRequest.Listener {
    override fun onError(request: ImageRequest, throwable: Throwable) {
        // Posting to the main looper keeps the image update on the UI thread, whatever thread
        // reports the error.
        Handler(Looper.getMainLooper()).post(IconLoaderRunnable(first as AppCompatImageView, second as FileViewHolder, 1))
    }
}
