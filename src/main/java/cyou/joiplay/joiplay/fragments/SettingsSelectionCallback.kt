/*
 * Applies a single-choice pick from a settings dialog. The matching button label is updated at
 * once on the calling thread, and the value is saved in a coroutine on Dispatchers.Default, so the
 * save stays off the dialog's thread. values carries the option list the saver needs: a
 * List<String> for types 0 to 5 and a Map for any other type.
 */
package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.commons.models.Settings
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Single-choice callback: type picks which button label to update and which save method to call.
 * index is the chosen item's index and text its text.
 */
class SettingsSelectionCallback(
    val settingsFragment: SettingsFragment,
    val settings: Ref.ObjectRef<Settings>,
    val values: Any?,
    val type: Int
) : (MaterialDialog, Int, CharSequence) -> Unit {
    /**
     * index is the picked item's position in the dialog and is passed unchanged with values; the
     * casts of values are unchecked for their element types.
     */
    override fun invoke(dialog: MaterialDialog, index: Int, text: CharSequence) {
        when (type) {
            0 -> {
                // The label changes before the launch, so the button shows the pick while the save
                // is still pending; each launch uses a new scope that nothing here cancels.
                settingsFragment.btnScaleButton.setText(text)

                CoroutineScope(Dispatchers.Default).launch {
                    // Some savers get settings.element, the object held at launch, while others
                    // get the Ref and read its element only when they run.
                    saveBtnScale(settings.element, values as List<String>, index)
                }
            }
            1 -> {
                settingsFragment.clButton.setText(text)

                CoroutineScope(Dispatchers.Default).launch {
                    KeyCodeSaver28(settings, values as List<String>, index).save()
                }
            }
            2 -> {
                settingsFragment.fontScaleButton.setText(text)

                CoroutineScope(Dispatchers.Default).launch {
                    saveFontScale(settings, values as List<String>, index)
                }
            }
            3 -> {
                settingsFragment.clButton1.setText(text)

                CoroutineScope(Dispatchers.Default).launch {
                    saveClKeyCode(settings.element, values as List<String>, index)
                }
            }
            4 -> {
                settingsFragment.windowSizeButton.setText(text)

                CoroutineScope(Dispatchers.Default).launch {
                    saveWindowSize(settings, values as List<String>, index)
                }
            }
            5 -> {
                settingsFragment.btnOpacityButton.setText(text)

                CoroutineScope(Dispatchers.Default).launch {
                    saveBtnOpacity(settings.element, values as List<String>, index)
                }
            }
            else -> {
                // Screen timeout is saved by label: values is a map and text is passed instead of
                // the index.
                settingsFragment.screenTimeoutButton.setText(text)

                // Unlike the other types, this save is a method on the fragment.
                CoroutineScope(Dispatchers.Default).launch {
                    settingsFragment.saveScreenTimeout(settings, values as Map<String, Int>, text)
                }
            }
        }
    }
}
