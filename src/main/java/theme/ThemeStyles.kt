/*
 * Maps a theme name to one of the bundled base styles, following the device night mode for the
 * system and wallpaper themes.
 */
package theme

import android.content.res.Configuration
import cyou.joiplay.commons.R
import androidx.appcompat.app.AppCompatActivity

object ThemeStyles {

    @JvmStatic
    fun resolveStyle(context: AppCompatActivity, theme: String?): Int {
        // A null or unknown name falls back to the dark style, as "default" does.
        return when (theme) {
            "default" -> R.style.YouTheme_Dark
            "system", "wallpaper" -> {
                // The light style is used only when the night bits read UI_MODE_NIGHT_NO.
                if (isNightMode(context)) R.style.YouTheme_Dark else R.style.YouTheme_Light
            }
            "day" -> R.style.YouTheme_Light
            "night" -> R.style.YouTheme_Dark
            "amoled" -> R.style.YouTheme_Amoled
            else -> R.style.YouTheme_Dark
        }
    }

    // An undefined night mode counts as night
    @JvmStatic
    fun isNightMode(context: AppCompatActivity): Boolean {
        val uiMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return uiMode == Configuration.UI_MODE_NIGHT_UNDEFINED || uiMode != Configuration.UI_MODE_NIGHT_NO
    }
}
