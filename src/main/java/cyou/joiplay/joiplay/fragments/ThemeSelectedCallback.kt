/*
 * Color-choice dialog callback that saves the chosen index through the fragment's saveThemeColor
 * on Dispatchers.Default. It then runs SettingsActionCallback with kind 3 once that job completes,
 * whether it succeeded, failed or was cancelled.
 */
package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.commons.theme.ThemeManager.ThemeConfig
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import cyou.joiplay.commons.models.Settings
import kotlinx.coroutines.launch

class ThemeSelectedCallback(
    val themeConfig: ThemeConfig,
    val settingsRef: Ref.ObjectRef<Settings>,
    val settingsFragment: SettingsFragment,
) : (MaterialDialog, Int) -> Unit {
    override fun invoke(dialog: MaterialDialog, index: Int) {
        CoroutineScope(Dispatchers.Default).launch {
            settingsFragment.saveThemeColor(themeConfig, index, settingsRef)
        }.invokeOnCompletion(SettingsActionCallback(settingsFragment, 3))
        return Unit
    }
}
