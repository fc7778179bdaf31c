/*
 * Builds a theme configuration from the theme picked at an index and the fragment's background
 * colour as hex text, assigns it to the referenced settings and saves them.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.Settings
import cyou.joiplay.commons.theme.ThemeManager
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import theme.ThemeColors

internal suspend fun CoroutineScope.saveThemeConfig(
    themeList: List<String>,
    index: Int,
    fragment: SettingsFragment,
    settings: Ref.ObjectRef<Settings>
) {
    // The cast to String throws ClassCastException if the returned element is not a String.
    val selectedTheme = StringHelpers.getClamped(1, index, themeList) as String
    val accent =
        ThemeColors.toHexString(fragment.backgroundColor)
    val newThemeConfig = ThemeManager.ThemeConfig(
        selectedTheme,
        accent,
        "000000"
    )
    // The old theme configuration is replaced wholesale, not merged.
    settings.element.themeConfig = newThemeConfig
    SettingsFactory.save(settings.element, null)
}
