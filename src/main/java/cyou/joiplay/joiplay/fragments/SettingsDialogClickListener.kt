/*
 * Shows a single-choice dialog for either the app theme or the screen timeout. The private
 * constructor stores a mode, and the two public constructors differ only in parameter order.
 * Labels, lookup, reference, keys gives mode 0 (theme); labels, reference, keys, lookup gives mode
 * 1 (timeout). The order of the Map and List arguments therefore decides which dialog opens.
 */
package cyou.joiplay.joiplay.fragments

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import cyou.joiplay.commons.models.Settings
import kotlin.jvm.internal.Ref
import cyou.joiplay.commons.models.PrimitiveDataReader

class SettingsDialogClickListener private constructor(
    private val mode: Int,
    private val settingsFragment: SettingsFragment,
    private val labels: List<Any?>,
    private val lookup: Map<String, *>,
    private val settingsRef: Ref.ObjectRef<Settings>,
    private val keys: List<String>,
) : View.OnClickListener {

    constructor(
        settingsFragment: SettingsFragment,
        labels: List<Any?>,
        lookup: Map<String, *>,
        settingsRef: Ref.ObjectRef<Settings>,
        keys: List<String>,
    ) : this(0, settingsFragment, labels, lookup, settingsRef, keys)

    constructor(
        settingsFragment: SettingsFragment,
        labels: List<Any?>,
        settingsRef: Ref.ObjectRef<Settings>,
        keys: List<String>,
        lookup: Map<String, *>,
    ) : this(1, settingsFragment, labels, lookup, settingsRef, keys)

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val context = settingsFragment.requireContext()
                val materialDialog = MaterialDialog(context)
                // If themeConfig is null or the theme has no lookup entry, the code falls back to
                // labels[0] and preselects index 0, so labels must not be empty here or get(0)
                // throws.
                val selectedValue = lookup.get(settingsRef.element.themeConfig?.theme)
                val selectedIndex =
                    labels.indexOf(selectedValue ?: labels.get(0))
                // labels is cast to List<CharSequence> for display, so its entries are expected to
                // be strings or other character sequences.
                materialDialog.listItemsSingleChoice(
                    items = labels as List<CharSequence>,
                    initialSelection = selectedIndex,
                    selection = SettingsOptionSelectedCallback(
                        keys,
                        settingsFragment,
                        settingsRef,
                    ),
                )
                materialDialog.show()
            }
            else -> {
                val context = settingsFragment.requireContext()
                val materialDialog = MaterialDialog(context)
                // screenTimeout defaults to 0, and indexOf compares it against labels as a boxed
                // Int. So labels hold the timeout numbers while keys hold the texts shown, and
                // both must be in the same order.
                val selectedValue = PrimitiveDataReader.getInt(settingsRef.element.app, "screenTimeout", 0)
                val selectedIndex =
                    labels.indexOf(selectedValue)
                materialDialog.listItemsSingleChoice(
                    items = keys,
                    initialSelection = selectedIndex,
                    selection = SettingsSelectionCallback(
                        settingsFragment,
                        settingsRef,
                        lookup,
                        6,
                    ),
                )
                materialDialog.show()
            }
        }
    }
}
