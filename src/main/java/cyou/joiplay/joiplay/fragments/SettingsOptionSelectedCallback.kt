package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.J_2
import kotlinx.coroutines.launch
import s3.TextInputCallback

/**
 * Handles a pick in a single-choice dialog. Kind chooses which button and setting change, and any
 * kind above 6 falls through to the renderer branch.
 */
class SettingsOptionSelectedCallback(
    val settingsFragment: SettingsFragment,
    val settingsRef: Ref.ObjectRef<*>,
    val options: List<*>,
    val kind: Int,
) : TextInputCallback {
    override fun invoke(dialog: Any?, index: Any?, option: Any?): Any {
        val materialDialog = dialog as MaterialDialog
        // Throws if the dialog passes an index that is not an Int.
        val selectedIndex = index as Int
        val label = option as CharSequence

        // Each branch sets the label at once on the calling thread, then saves in a launched
        // coroutine. invoke returns before the save finishes.
        when (kind) {
            0 -> {
                settingsFragment.ruffleScaleModeButton.text = label
                CoroutineScope(J_2.a).launch {
                    updateScaleModeSetting(settingsRef, options, selectedIndex)
                }
                return Unit
            }
            1 -> {
                settingsFragment.ruffleQualityButton.text = label
                CoroutineScope(J_2.a).launch {
                    updateQualitySetting(settingsRef, options, selectedIndex)
                }
                return Unit
            }
            2 -> {
                settingsFragment.ruffleLetterboxButton.text = label
                CoroutineScope(J_2.a).launch {
                    updateLetterboxSetting(settingsRef, options, selectedIndex)
                }
                return Unit
            }
            3 -> {
                settingsFragment.speedUpButton.text = label
                CoroutineScope(J_2.a).launch {
                    updateSpeedUpSetting(settingsRef, options, selectedIndex)
                }
                return Unit
            }
            4 -> {
                // The theme branch sets no label. SettingsActionCallback with kind 2 runs once the
                // coroutine ends, whether it completes, fails or is cancelled.
                CoroutineScope(J_2.a).launch {
                    applyThemeSetting(options, selectedIndex, settingsFragment, settingsRef)
                }.invokeOnCompletion(SettingsActionCallback(settingsFragment, 2))
                return Unit
            }
            5 -> {
                settingsFragment.ruffleLoadBehaviorButton.text = label
                CoroutineScope(J_2.a).launch {
                    updateLoadBehaviorSetting(settingsRef, options, selectedIndex)
                }
                return Unit
            }
            6 -> {
                settingsFragment.verticalScreenAlignButton.text = label
                CoroutineScope(J_2.a).launch {
                    updateVerticalAlignSetting(settingsRef, options, selectedIndex)
                }
                return Unit
            }
            else -> {
                settingsFragment.ruffleRendererButton.text = label
                CoroutineScope(J_2.a).launch {
                    updateRendererSetting(settingsRef, options, selectedIndex)
                }
                return Unit
            }
        }
    }

    /**
     * Fixes kind to 4, the theme branch, and takes the same arguments in a different order.
     */
    constructor(options: List<*>, settingsFragment: SettingsFragment, settingsRef: Ref.ObjectRef<*>) : this(settingsFragment, settingsRef, options, 4)
}
