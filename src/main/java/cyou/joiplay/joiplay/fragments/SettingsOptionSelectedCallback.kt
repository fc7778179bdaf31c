/*
 * Single-choice dialog callback for settings, where kind selects which setting the chosen option
 * belongs to. For most kinds it first copies the option text onto the matching button on the
 * calling thread. It then launches a save function on Dispatchers.Default with the options list
 * and chosen index, so the callback returns without waiting for the write. Each launch uses a new
 * CoroutineScope, and nothing here cancels it.
 */
package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.commons.models.Settings
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingsOptionSelectedCallback(
    val settingsFragment: SettingsFragment,
    val settingsRef: Ref.ObjectRef<Settings>,
    val options: List<String>,
    val kind: Int,
) : (MaterialDialog, Int, CharSequence) -> Unit {
    override fun invoke(dialog: MaterialDialog, index: Int, option: CharSequence) {
        when (kind) {
            0 -> {
                settingsFragment.ruffleScaleModeButton.text = option
                CoroutineScope(Dispatchers.Default).launch {
                    saveScaleMode(settingsRef, options, index)
                }
                return Unit
            }
            1 -> {
                settingsFragment.ruffleQualityButton.text = option
                CoroutineScope(Dispatchers.Default).launch {
                    saveQuality(settingsRef, options, index)
                }
                return Unit
            }
            2 -> {
                settingsFragment.ruffleLetterboxButton.text = option
                CoroutineScope(Dispatchers.Default).launch {
                    saveLetterbox(settingsRef, options, index)
                }
                return Unit
            }
            3 -> {
                settingsFragment.speedUpButton.text = option
                CoroutineScope(Dispatchers.Default).launch {
                    saveSpeedUp(settingsRef, options, index)
                }
                return Unit
            }
            4 -> {
                // The theme kind sets no button text. SettingsActionCallback with kind 2 is
                // registered through invokeOnCompletion, so it runs once the save job ends,
                // whether the job succeeded, failed or was cancelled.
                CoroutineScope(Dispatchers.Default).launch {
                    saveThemeConfig(options, index, settingsFragment, settingsRef)
                }.invokeOnCompletion(SettingsActionCallback(settingsFragment, 2))
                return Unit
            }
            5 -> {
                settingsFragment.ruffleLoadBehaviorButton.text = option
                CoroutineScope(Dispatchers.Default).launch {
                    saveLoadBehavior(settingsRef, options, index)
                }
                return Unit
            }
            6 -> {
                settingsFragment.verticalScreenAlignButton.text = option
                CoroutineScope(Dispatchers.Default).launch {
                    saveVerticalScreenAlign(settingsRef, options, index)
                }
                return Unit
            }
            else -> {
                settingsFragment.ruffleRendererButton.text = option
                CoroutineScope(Dispatchers.Default).launch {
                    // Unlike the other saves, this one receives the Settings object read from
                    // settingsRef when the coroutine runs, not the reference itself.
                    saveBackend(settingsRef.element, options, index)
                }
                return Unit
            }
        }
    }

    /**
     * Secondary constructor that fixes kind to 4, the theme-config path.
     */
    constructor(options: List<String>, settingsFragment: SettingsFragment, settingsRef: Ref.ObjectRef<Settings>) : this(settingsFragment, settingsRef, options, 4)
}
