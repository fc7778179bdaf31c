/*
 * Opens a dialog or starts the work behind several buttons on the catalog, launcher and settings
 * screens, chosen by mode. The constructor takes four untyped values whose meaning depends on
 * mode, and onClick casts each one to the type its branch expects, so a caller must pass them in
 * that branch's order or the cast throws ClassCastException. Branch 0 starts a catalog login off
 * the main thread, branches 1 and 2 show sort pickers, and any other mode shows a theme color
 * picker.
 */
package cyou.joiplay.joiplay.fragments

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.color.colorChooser
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import cyou.joiplay.commons.theme.ThemeManager.ThemeConfig
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DialogClickListener(
    target: Any,
    value: Any,
    state: Any,
    holder: Any,
    mode: Int,
) : View.OnClickListener {

    private val mode: Int = mode
    private val target: Any = target
    private val state: Any = state
    private val value: Any = value
    private val holder: Any = holder

    override fun onClick(v: View?) {
        when (mode) {
            // A missing edit text gives an empty string, and CatalogLoginTask runs on the IO
            // dispatcher so its work stays off the main thread; the login dialog is handed to it.
            0 -> {
                val fragment = this.state as CatalogHomeFragment
                val loginDialog = holder as MaterialDialog
                val username = (this.target as TextInputLayout).editText?.text?.toString()
                val password = (this.value as TextInputLayout).editText?.text?.toString()
                CoroutineScope(Dispatchers.IO).launch {
                    CatalogLoginTask(fragment, username ?: "", password ?: "", loginDialog).run()
                }
            }
            1 -> {
                val fragment = this.target as CatalogListFragment
                val options = this.value as List<Any?>
                val currentSort = this.state as String
                val sortButton = this.holder as MaterialButton
                val materialDialog = MaterialDialog(fragment.requireContext())
                // indexOf gives -1 when the current sort is not in options, so no item is
                // preselected; options must list the sorts in the same order as R.array.orders for
                // the preselected item to match.
                materialDialog.listItemsSingleChoice(
                    res = R.array.orders,
                    initialSelection = options.indexOf(currentSort),
                    selection = SortOptionCallback(fragment, sortButton, 0),
                )
                materialDialog.positiveButton(R.string.ok)
                materialDialog.show()
            }
            2 -> {
                val fragment = this.target as LauncherFragment
                val options2 = this.value as List<Any?>
                val currentSort = this.state as String
                val sortButton = this.holder as MaterialButton
                val materialDialog = MaterialDialog(fragment.requireContext())
                // This works the same as branch 1, but it uses R.array.sortQueryArray and passes
                // code 3 to SortOptionCallback instead of 0.
                materialDialog.listItemsSingleChoice(
                    res = R.array.sortQueryArray,
                    initialSelection = options2.indexOf(currentSort),
                    selection = SortOptionCallback(fragment, sortButton, 3),
                )
                materialDialog.positiveButton(R.string.ok)
                materialDialog.show()
            }
            else -> {
                val fragment = this.target as SettingsFragment
                val colors = this.value as IntArray
                val colorTheme = this.state as ThemeConfig
                val settingsRef = holder as Ref.ObjectRef<*>
                val context = fragment.requireContext()
                val materialDialog = SafeMaterialDialog(context)
                materialDialog.title(R.string.theme_color_title)
                // The dialog opens on the fragment's backgroundColor, allows custom ARGB entry and
                // hides the alpha slider; the chosen color goes to ThemeSelectedCallback together
                // with the settings reference.
                val initialSelection2 = fragment.backgroundColor
                materialDialog.colorChooser(
                    colors,
                    initialSelection = initialSelection2,
                    allowCustomArgb = true,
                    showAlphaSelector = false,
                    selection = ThemeSelectedCallback(colorTheme, @Suppress("UNCHECKED_CAST") (settingsRef as Ref.ObjectRef<cyou.joiplay.commons.models.Settings>), fragment),
                )
                materialDialog.positiveButton(R.string.choose)
                materialDialog.show()
            }
        }
    }
}
