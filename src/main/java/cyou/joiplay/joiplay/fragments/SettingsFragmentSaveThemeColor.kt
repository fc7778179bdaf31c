/*
 * Builds a new ThemeConfig with the picked color as a hex string, keeping the theme and secondary
 * color of the config passed in, then saves the settings.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.Settings
import cyou.joiplay.commons.theme.ThemeManager.ThemeConfig
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref
import theme.ThemeColors

internal fun SettingsFragment.saveThemeColor(
    themeConfig: ThemeConfig,
    color: Int,
    settings: Ref.ObjectRef<Settings>,
) {
    val hexColor = ThemeColors.toHexString(color)
    settings.element.themeConfig = ThemeConfig(
        themeConfig.theme,
        hexColor,
        themeConfig.secondaryColor,
    )
    SettingsFactory.save(settings.element, null)
}
