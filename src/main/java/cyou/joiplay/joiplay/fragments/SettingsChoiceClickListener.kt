/*
 * Shows a single-choice dialog for one option of the settings, picked by mode. Each branch reads
 * the stored string for one key from the ruffle section (modes 0 to 4) or the rpg section (any
 * other mode), looks it up in keys to preselect an item, and shows labels as the choices. The
 * chosen index goes to SettingsOptionSelectedCallback together with keys and a code number, so
 * labels and keys must be parallel lists in the same order. The code number differs from mode; for
 * example, mode 0 passes 7.
 */
package cyou.joiplay.joiplay.fragments

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import cyou.joiplay.commons.models.Settings
import kotlin.jvm.internal.Ref
import cyou.joiplay.commons.models.PrimitiveDataReader

class SettingsChoiceClickListener
    (
    private val settingsFragment: SettingsFragment,
    private val keys: List<String>,
    private val settingsRef: Ref.ObjectRef<Settings>,
    private val labels: List<String>,
    private val mode: Int,
) : View.OnClickListener {

    // Each branch calls requireContext, which throws if the fragment is no longer attached when
    // the click arrives.
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val context = settingsFragment.requireContext()
                val materialDialog = MaterialDialog(context)
                // A stored value that is not in keys gives -1, so no item is preselected.
                // settingsFragment.defaultRenderer is passed as the fallback argument.
                val selectedIndex =
                    keys.indexOf(PrimitiveDataReader.getString(settingsRef.element.ruffle, "backend", settingsFragment.defaultRenderer))
                // Example: with keys [a, b, c] and a stored value of b, selectedIndex is 1, so
                // labels[1] starts checked.
                materialDialog.listItemsSingleChoice(
                    items = labels,
                    initialSelection = selectedIndex,
                    selection = SettingsOptionSelectedCallback(
                        settingsFragment,
                        settingsRef,
                        keys,
                        7,
                    ),
                )
                // This listener writes nothing itself; any change happens in the callback when an
                // item is picked.
                materialDialog.show()
            }
            1 -> {
                val context = settingsFragment.requireContext()
                val materialDialog = MaterialDialog(context)
                // This branch reads quality, falls back to the fragment's defaultRuffleQuality,
                // and passes code 1 to the callback.
                val selectedIndex =
                    keys.indexOf(PrimitiveDataReader.getString(settingsRef.element.ruffle, "quality", settingsFragment.defaultRuffleQuality))
                materialDialog.listItemsSingleChoice(
                    items = labels,
                    initialSelection = selectedIndex,
                    selection = SettingsOptionSelectedCallback(
                        settingsFragment,
                        settingsRef,
                        keys,
                        1,
                    ),
                )
                materialDialog.show()
            }
            2 -> {
                val context = settingsFragment.requireContext()
                val materialDialog = MaterialDialog(context)
                // This branch reads scaleMode with defaultRuffleScaleMode as the fallback; the
                // callback gets code 0.
                val selectedIndex =
                    keys.indexOf(PrimitiveDataReader.getString(settingsRef.element.ruffle, "scaleMode", settingsFragment.defaultRuffleScaleMode))
                materialDialog.listItemsSingleChoice(
                    items = labels,
                    initialSelection = selectedIndex,
                    selection = SettingsOptionSelectedCallback(
                        settingsFragment,
                        settingsRef,
                        keys,
                        0,
                    ),
                )
                materialDialog.show()
            }
            3 -> {
                val context = settingsFragment.requireContext()
                val materialDialog = MaterialDialog(context)
                // This branch reads letterbox with defaultRuffleLetterbox as the fallback; the
                // callback gets code 2.
                val selectedIndex =
                    keys.indexOf(PrimitiveDataReader.getString(settingsRef.element.ruffle, "letterbox", settingsFragment.defaultRuffleLetterbox))
                materialDialog.listItemsSingleChoice(
                    items = labels,
                    initialSelection = selectedIndex,
                    selection = SettingsOptionSelectedCallback(
                        settingsFragment,
                        settingsRef,
                        keys,
                        2,
                    ),
                )
                materialDialog.show()
            }
            4 -> {
                val context = settingsFragment.requireContext()
                val materialDialog = MaterialDialog(context)
                // This branch reads loadBehavior with defaultRuffleLoadBehavior as the fallback;
                // the callback gets code 5.
                val selectedIndex =
                    keys.indexOf(PrimitiveDataReader.getString(settingsRef.element.ruffle, "loadBehavior", settingsFragment.defaultRuffleLoadBehavior))
                materialDialog.listItemsSingleChoice(
                    items = labels,
                    initialSelection = selectedIndex,
                    selection = SettingsOptionSelectedCallback(
                        settingsFragment,
                        settingsRef,
                        keys,
                        5,
                    ),
                )
                materialDialog.show()
            }
            else -> {
                // Any mode above 4 or below 0 lands here and edits the rpg section rather than
                // ruffle.
                val context = settingsFragment.requireContext()
                val materialDialog = MaterialDialog(context)
                // Unlike the other branches, the fallback is the literal top-center rather than a
                // fragment default, and the callback gets code 6.
                val selectedIndex =
                    keys.indexOf(PrimitiveDataReader.getString(settingsRef.element.rpg, "verticalScreenAlign", "top-center"))
                materialDialog.listItemsSingleChoice(
                    items = labels,
                    initialSelection = selectedIndex,
                    selection = SettingsOptionSelectedCallback(
                        settingsFragment,
                        settingsRef,
                        keys,
                        6,
                    ),
                )
                materialDialog.show()
            }
        }
    }

}
