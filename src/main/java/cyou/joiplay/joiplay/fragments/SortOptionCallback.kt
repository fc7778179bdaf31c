/*
 * Receives list-dialog picks for CatalogListFragment and LauncherFragment, with onSelectType
 * choosing the fragment and how p2 and p3 are read. Type 0 and the default are single-choice picks
 * whose text becomes the sort order or title and is shown on the button in arg2. Types 1 and 2 are
 * multi-choice picks whose texts replace the fragment's selection before the function in arg2 is
 * called.
 */
package cyou.joiplay.joiplay.fragments

import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.button.MaterialButton

class SortOptionCallback(
    val fragment: Fragment,
    val arg2: Any,
    val onSelectType: Int
) : (MaterialDialog, Any, Any) -> Unit {
    override operator fun invoke(p1: MaterialDialog, p2: Any, p3: Any) {
        when (onSelectType) {
            0 -> {
                // Only checks that p2 is an Int; the index is not used, and only the text is
                // stored.
                p2 as Int
                val text = p3 as CharSequence
                val button = arg2 as MaterialButton
                (fragment as CatalogListFragment).run {
                    sortOrder = text.toString()
                    button.setText(sortOrder)
                }
            }

            1 -> {
                val indices = p2 as IntArray
                val items = p3 as List<CharSequence>
                val filterStringFunction = arg2 as () -> Unit
                (fragment as CatalogListFragment).run {
                    // The picked texts replace the old list: picks [a, c] make prefixes [a, c],
                    // and an empty pick gives an empty list.
                    prefixes = ArrayList(items.map { it.toString() })
                    filterStringFunction()
                }
            }

            2 -> {
                val indices = p2 as IntArray
                val items = p3 as List<CharSequence>
                val filterStringFunction = arg2 as () -> Unit
                (fragment as LauncherFragment).run {
                    // Same as type 1, but the result goes to the LauncherFragment's pendingItems
                    // (the engine filter applyFilter reads).
                    pendingItems = ArrayList(items.map { it.toString() })
                    filterStringFunction()
                }
            }

            else -> {
                // Same index check as type 0; only the text is kept, here as the title.
                p2 as Int
                val text = p3 as CharSequence
                val button = arg2 as MaterialButton
                (fragment as LauncherFragment).run {
                    titleText = text.toString()
                    button.setText(titleText)
                }
            }
        }
    }
}
