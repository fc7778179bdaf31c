/*
 * Defines the theme choices and a theme configuration that both kotlinx.serialization and Java
 * serialization can handle, with the theme kept as a string.
 */
package cyou.joiplay.commons.theme

import kotlinx.serialization.Serializable

object ThemeManager {
    enum class Theme {
        DEFAULT,
        SYSTEM,
        WALLPAPER,
        DAY,
        NIGHT,
        AMOLED
    }
    
    @Serializable
    data class ThemeConfig(
        val theme: String = "wallpaper",
        val primaryColor: String = "212121",
        val secondaryColor: String = "434343"
    ) : java.io.Serializable
}
