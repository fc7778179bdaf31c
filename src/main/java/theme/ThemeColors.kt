/*
 * Turns a theme configuration into the two values the overlay code needs: a background variant
 * (day, night or amoled) and a dominant color. The color comes from the device accent color, the
 * wallpaper, a stored hex value or a bundled fallback resource. toHexString snaps that color to
 * steps of 15 per channel and formats it as six hex digits. Every failure path falls back to the
 * bundled color rather than throwing.
 */
package theme

import android.app.Activity
import android.app.WallpaperManager
import android.content.res.Configuration
import android.graphics.Color
import android.util.Log
import android.util.TypedValue
import android.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import cyou.joiplay.commons.R
import cyou.joiplay.commons.theme.Colors.BackgroundVariant
import cyou.joiplay.commons.theme.ThemeManager.ThemeConfig
import java.util.Locale
import kotlin.math.roundToInt

object ThemeColors {

    /**
     * Explicit day, night and amoled themes win, and "default" counts as night. Anything else,
     * including a null config or the system and wallpaper themes, follows the configuration's
     * night-mode bits. Only UI_MODE_NIGHT_NO gives Day, so an undefined mode becomes Night.
     */
    @JvmStatic
    fun resolveVariant(
        activity: Activity,
        config: ThemeConfig?
    ): BackgroundVariant {
        return when (config?.theme) {
            "day" -> BackgroundVariant.Day
            "night", "default" -> BackgroundVariant.Night
            "amoled" -> BackgroundVariant.Amoled
            else -> {
                val uiMode = activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                if (uiMode == Configuration.UI_MODE_NIGHT_NO) {
                    BackgroundVariant.Day
                } else {
                    BackgroundVariant.Night
                }
            }
        }
    }

    /**
     * A null config gives the bundled fallback color. The day, night and amoled themes reach the
     * last branch and use primaryColor.
     */
    @JvmStatic
    fun resolveDominantColor(
        context: Activity,
        config: ThemeConfig?
    ): Int {
        if (config == null) return ContextCompat.getColor(context, R.color.youDominantColor)

        return when (config.theme) {
            "system" -> {
                try {
                    val typedValue = TypedValue()
                    // Wrapping the activity in the device default theme reads that theme's
                    // colorAccent instead of the app's own.
                    ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault)
                        .theme.resolveAttribute(android.R.attr.colorAccent, typedValue, true)
                    typedValue.data
                } catch (e: Exception) {
                    Log.d("ThemeManager", Log.getStackTraceString(e))
                    ContextCompat.getColor(context, R.color.youDominantColor)
                }
            }

            "wallpaper" -> {
                // A missing wallpaper drawable gives the fallback color. Any exception, from
                // reading the wallpaper through scaling it, is logged and also gives the fallback
                // color.
                try {
                    val wallpaperManager = WallpaperManager.getInstance(context)
                    val wallpaper = wallpaperManager.drawable
                    var wallpaperBM: android.graphics.Bitmap? = if (wallpaper != null) {
                        wallpaper.toBitmap()
                    } else {
                        null
                    }

                    if (wallpaperBM != null) {
                        // The bitmap is filtered down to a single pixel, which is then sampled
                        // as the overall color.
                        wallpaperBM = android.graphics.Bitmap.createScaledBitmap(
                            wallpaperBM,
                            1,
                            1,
                            true
                        )
                        // Example: a pixel of red 200, green 100, blue 50 ends as 195, 105, 45.
                        val pixel = wallpaperBM.getPixel(0, 0)
                        // Channels are put in units of 15 before rounding, e.g. red 200 becomes
                        // 13.33f.
                        val rf = Color.red(pixel) / 15f
                        val gf = Color.green(pixel) / 15f
                        val bf = Color.blue(pixel) / 15f

                        // Each channel is snapped to a multiple of 15
                        Color.rgb(
                            (rf.roundToInt() * 15),
                            (gf.roundToInt() * 15),
                            (bf.roundToInt() * 15)
                        )
                    } else {
                        ContextCompat.getColor(context, R.color.youDominantColor)
                    }
                } catch (e: Exception) {
                    Log.d("ThemeManager", Log.getStackTraceString(e))
                    ContextCompat.getColor(context, R.color.youDominantColor)
                }
            }

            null, "default" -> {
                ContextCompat.getColor(context, R.color.youDominantColor)
            }

            else -> {
                try {
                    // primaryColor is stored without the leading #. A null or malformed value
                    // makes parseColor throw, and the fallback color is used.
                    Color.parseColor("#${config.primaryColor}")
                } catch (e: Exception) {
                    Log.d("ThemeManager", Log.getStackTraceString(e))
                    ContextCompat.getColor(context, R.color.youDominantColor)
                }
            }
        }
    }

    /**
     * Rounding to multiples of 15 leaves 18 possible values per channel, so the result comes from
     * a fixed set of strings. Masking with 0xFFFFFF drops alpha so exactly six digits print.
     * Example: red 200, green 100, blue 50 gives C3692D.
     */
    @JvmStatic
    fun toHexString(color: Int): String {
        val r = Color.red(color) / 15f
        val g = Color.green(color) / 15f
        val b = Color.blue(color) / 15f

        // Each channel is snapped to a multiple of 15 before formatting as RRGGBB
        return "%06X".format(
            Color.rgb(r.roundToInt() * 15, g.roundToInt() * 15, b.roundToInt() * 15) and 0xFFFFFF
        ).uppercase(Locale.US)
    }
}
