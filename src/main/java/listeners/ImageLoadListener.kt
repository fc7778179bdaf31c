package listeners

import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.AppCompatImageView
import coil.request.ImageRequest
import cyou.joiplay.joiplay.adapters.FileViewHolder
import cyou.joiplay.joiplay.adapters.IconLoaderRunnable

/**
 * A game icon's load listener (the app's image-load role of app/util2/ViewConfigHelper, kind 8):
 * first is the icon's view and second the row holder; a failed load shows the bundled icon.
 */
class ImageLoadListener(private val first: Any?, private val kind: Int, private val second: Any?) : ImageRequest.Listener {
    override fun onError(request: ImageRequest, throwable: Throwable) {
        // Posting to the main looper keeps the image update on the UI thread, whatever thread
        // reports the error.
        Handler(Looper.getMainLooper()).post(IconLoaderRunnable(first as AppCompatImageView, second as FileViewHolder, 1))
    }
}
