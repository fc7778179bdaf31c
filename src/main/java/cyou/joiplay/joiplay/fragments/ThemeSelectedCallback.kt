package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.commons.theme.ThemeManager.ThemeConfig
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.J_2
import kotlinx.coroutines.launch
import s3.PairHandler

class ThemeSelectedCallback(
    val themeConfig: ThemeConfig,
    val settingsRef: Ref.ObjectRef<*>,
    val settingsFragment: SettingsFragment,
) : PairHandler {
    override fun invoke(dialog: Any?, index: Any?): Any {
        val materialDialog = dialog as MaterialDialog
        val itemIndex = index as Int

        // Returns before the theme is saved. SettingsActionCallback with kind 3 runs after the
        // coroutine ends, however it ends.
        CoroutineScope(J_2.a).launch {
            updateThemeSetting(themeConfig, itemIndex, settingsRef)
        }.invokeOnCompletion(SettingsActionCallback(settingsFragment, 3))
        return Unit
    }
}
