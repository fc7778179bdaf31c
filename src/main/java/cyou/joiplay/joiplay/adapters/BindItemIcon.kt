/*
 * Chooses where a game's icon comes from and loads it into a card's image view with Coil. The path
 * is found by trying candidates in turn: a value starting with "http" is kept as a URL, then the
 * icon path as given, then the same path under the game folder, then under a subfolder named by id
 * inside the app's external files folder, ending with icon.png in that subfolder. The view is
 * cleared on the main thread before the load starts. A local path that is not an existing regular
 * file is replaced by the bundled icon, tinted with a colour from the theme.
 */
package cyou.joiplay.joiplay.adapters

import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.net.toUri
import coil.clear
import coil.load
import coil.request.CachePolicy
import coil.size.Scale
import coil.transition.Transition
import listeners.ImageLoadListener
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dialogs.ColorTransformation

suspend fun bindItemIcon(item: Game, id: String?, iconView: AppCompatImageView, holder: FileViewHolder) {
    val separator = File.separator
    val itemIcon = item.icon
    val iconPath = if (itemIcon != null && itemIcon.isNotBlank()) {
        // Both http and https values match this prefix, so they skip every file check and are
        // loaded from the network.
        if (itemIcon.startsWith("http")) {
            itemIcon
        } else {
            val iconFile = File(itemIcon)
            if (iconFile.exists()) {
                itemIcon
            } else {
                // A relative icon is joined to the game folder: for example, folder /a/Game and
                // icon img/icon.png give /a/Game/img/icon.png.
                val altIconFile = File(item.folder + File.separator + itemIcon)
                if (altIconFile.exists()) {
                    item.folder + File.separator + itemIcon
                } else {
                    // The !! throws if the external files folder is null, and the same holds for
                    // the two icon.png fallbacks below.
                    val fallbackPath = JoiPlay.externalFilesDir!!.absolutePath + File.separator + id + File.separator + itemIcon
                    if (File(fallbackPath).exists()) {
                        fallbackPath
                    } else {
                        // This last candidate is not checked here. The load below checks it and
                        // uses the bundled icon if the file is missing.
                        JoiPlay.externalFilesDir!!.absolutePath + File.separator + id + File.separator + "icon.png"
                    }
                }
            }
        }
    } else {
        JoiPlay.externalFilesDir!!.absolutePath + separator + id + separator + "icon.png"
    }
    // Clearing cancels any request still attached to this recycled view, so an icon from a
    // previous bind can't arrive after this one.
    withContext(Dispatchers.Main) {
        iconView.clear()
    }
    if (iconPath.startsWith("http")) {
        val iconUri = iconPath.toUri()
        iconView.load(iconUri) {
            networkCachePolicy(CachePolicy.ENABLED)
            scale(Scale.FILL)
            transition(Transition.NONE)
            placeholder(R.drawable.placeholder)
            listener(ImageLoadListener(iconView, 8, holder))
        }
    } else {
        val imageFile = File(iconPath)
        // A directory at this path also takes the fallback, because isFile is false for it.
        if (!imageFile.exists() || !imageFile.isFile) {
            val fallbackUri =
                "file:///android_asset/icon/iconwhite.png".toUri()

            iconView.load(fallbackUri) {
                // Both caches are skipped for the tinted asset, so each load applies the tint from
                // the current theme.
                diskCachePolicy(CachePolicy.DISABLED)
                memoryCachePolicy(CachePolicy.DISABLED)
                scale(Scale.FILL)
                transition(Transition.NONE)
                placeholder(R.drawable.placeholder)
                // Tint the bundled fallback icon with a colour taken from the current theme
                val typedValue = TypedValue()
                holder.itemView.context.theme.resolveAttribute(R.attr.colorOnSurface, typedValue, true)
                transformations(ColorTransformation(typedValue.data))
            }
        } else {
            iconView.load(imageFile) {
                scale(Scale.FILL)
                transition(Transition.NONE)
                placeholder(R.drawable.placeholder)
                networkCachePolicy(CachePolicy.ENABLED)
            }
        }
    }
}
