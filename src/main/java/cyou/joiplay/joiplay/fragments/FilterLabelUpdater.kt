/*
 * Zero-argument function whose kind picks the work. Kind 0 delegates to
 * CatalogFilterDialogActions33.postRefresh and returns its result. Other kinds set a
 * MaterialButton's text from a selection list and return Unit: kind 1 reads the catalog fragment's
 * prefixes, and any other kind reads the launcher fragment's pendingItems. The casts of fragment
 * and target throw if they don't match the kind.
 */
package cyou.joiplay.joiplay.fragments

import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import cyou.joiplay.joiplay.R
import kotlin.jvm.internal.Ref

class FilterLabelUpdater(
    val fragment: Fragment,
    val target: Any?,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> CatalogFilterDialogActions33.postRefresh(
                fragment = fragment as CatalogListFragment,
                filterRef = target as Ref.ObjectRef<*>,
            )
            1 -> {
                val catalogFragment = fragment as CatalogListFragment
                val button = target as MaterialButton
                // Button label: placeholder when nothing is selected, the single entry, or a count
                button.text = when (catalogFragment.prefixes.size) {
                    0 -> catalogFragment.requireContext().resources.getString(R.string.no_prefixes_selected)
                    1 -> catalogFragment.prefixes[0]
                    else -> catalogFragment.requireContext().resources.getString(R.string.multiple_prefixes_selected, catalogFragment.prefixes.size)
                }
                Unit
            }
            else -> {
                val launcherFragment = fragment as LauncherFragment
                val button = target as MaterialButton
                // Same three-way rule as kind 1, but a single entry is turned into text with
                // toString. For example, three pending items give the multiple_prefixes_selected
                // string formatted with 3.
                button.text = when (launcherFragment.pendingItems.size) {
                    0 -> launcherFragment.requireContext().resources.getString(R.string.no_prefixes_selected)
                    1 -> launcherFragment.pendingItems[0].toString()
                    else -> launcherFragment.requireContext().resources.getString(R.string.multiple_prefixes_selected, launcherFragment.pendingItems.size)
                }
                Unit
            }
        }
    }
}
