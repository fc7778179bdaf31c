package cyou.joiplay.joiplay.fragments

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.color.colorChooser
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.commons.theme.ThemeManager.ThemeConfig
import kotlin.jvm.internal.Ref

/**
 * The theme colour button: a colour chooser over the palette, preselecting the fragment's
 * backgroundColor; the chosen colour goes to ThemeSelectedCallback, which saves it and restarts
 * MainActivity. kind tells this button apart from others built alike.
 */
class ThemeColorClickListener(
    private val fragment: SettingsFragment,
    private val colors: IntArray,
    private val themeConfig: ThemeConfig,
    private val settingsRef: Ref.ObjectRef<Settings>,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        MaterialDialog(fragment.requireContext()).show {
            colorChooser(
                colors = colors,
                initialSelection = fragment.backgroundColor,
                selection = ThemeSelectedCallback(themeConfig, settingsRef, fragment)
            )
        }
    }
}
