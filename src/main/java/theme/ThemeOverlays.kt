/*
 * Applies a base theme style and then a pair of color overlay styles to an activity's theme. The
 * overlay names are built from the resolved variant and the snapped dominant color. applyTheme
 * also picks and sets the base style through ThemeStyles, while applyOverlays only layers the
 * overlays onto the theme the activity already has. Both return early on Android 12 and later for
 * the system, wallpaper and default themes, and both log and swallow exceptions.
 */
package theme

import android.app.Activity
import android.os.Build
import android.util.Log
import cyou.joiplay.commons.R
import cyou.joiplay.commons.theme.Colors.BackgroundVariant
import cyou.joiplay.commons.theme.ThemeManager.ThemeConfig
import androidx.appcompat.app.AppCompatActivity

object ThemeOverlays {

    @JvmStatic
    fun applyTheme(context: AppCompatActivity, config: ThemeConfig?) {
        // On Android 12 and later, these three themes leave the activity theme untouched here.
        if (config?.theme == "system" || config?.theme == "wallpaper" || config?.theme == "default") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return
        }

        val styleId = try {
            ThemeStyles.resolveStyle(context, config?.theme)
        } catch (e: Exception) {
            Log.d("ThemeManager", Log.getStackTraceString(e))
            R.style.YouTheme_Dark
        }

        try {
            context.setTheme(styleId)
            // toHexString returns uppercase digits. Lowercasing gives names like
            // style/YouNeutralDarkOverlay_c3692d for red 200, green 100, blue 50.
            val primaryColor = ThemeColors.toHexString(ThemeColors.resolveDominantColor(context, config)).lowercase()
            Log.d("ThemeManager", "Dominant Color: #$primaryColor")
            val variant = ThemeColors.resolveVariant(context, config)
            val styles = when (variant) {
                BackgroundVariant.Amoled, BackgroundVariant.Night -> listOf(
                    "style/YouNeutralDarkOverlay_$primaryColor",
                    "style/YouAccentDarkOverlay_$primaryColor"
                )
                BackgroundVariant.Day -> listOf(
                    "style/YouNeutralLightOverlay_$primaryColor",
                    "style/YouAccentLightOverlay_$primaryColor"
                )
            }

            // Overlays are applied after setTheme with force true, so their attribute values
            // replace the base style's. The accent overlay comes last and wins where the two
            // overlap. An exception stops the loop, which leaves later overlays unapplied.
            for (style in styles) {
                Log.d("ThemeManager", "Applying style: $style")
                val id = context.resources.getIdentifier(style, null, context.packageName)
                context.theme.applyStyle(id, true)
            }
        } catch (e: Exception) {
            Log.d("ThemeManager", Log.getStackTraceString(e))
        }
    }

    @JvmStatic
    fun applyOverlays(activity: Activity, config: ThemeConfig?) {
        if (config?.theme == "system" || config?.theme == "wallpaper" || config?.theme == "default") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return
        }

        // Same lookup as applyTheme but without setTheme, so the overlays sit on whatever base
        // style the activity already uses.
        try {
            val primaryColor = ThemeColors.toHexString(ThemeColors.resolveDominantColor(activity, config)).lowercase()
            val variant = ThemeColors.resolveVariant(activity, config)

            val styles = when (variant) {
                BackgroundVariant.Amoled, BackgroundVariant.Night -> listOf(
                    "style/YouNeutralDarkOverlay_$primaryColor",
                    "style/YouAccentDarkOverlay_$primaryColor"
                )
                BackgroundVariant.Day -> listOf(
                    "style/YouNeutralLightOverlay_$primaryColor",
                    "style/YouAccentLightOverlay_$primaryColor"
                )
            }

            for (style in styles) {
                val id = activity.resources.getIdentifier(style, null, activity.packageName)
                activity.theme.applyStyle(id, true)
            }
        } catch (e: Exception) {
            Log.d("ThemeManager", Log.getStackTraceString(e))
        }
    }
}
