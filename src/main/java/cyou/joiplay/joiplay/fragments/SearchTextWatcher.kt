/*
 * Copies text typed into the launcher's fields into fragment.gameEntry once each edit has been
 * applied. Mode 0 tries to match the text against catalog suggestions, mode 1 takes it as a free
 * title, and any other mode stores it as the version.
 */
package cyou.joiplay.joiplay.fragments

import android.text.Editable
import android.text.TextWatcher
import cyou.joiplay.joiplay.api.Servers
import cyou.joiplay.joiplay.utilities.LauncherUtils

// mode 0: title field with catalog lookup, 1: plain title field, otherwise: version field.
class SearchTextWatcher(
    private val fragment: LauncherFragment,
    private val mode: Int
) : TextWatcher {
    /**
     * This when has only an else branch, so it returns in every mode; all the work happens in
     * afterTextChanged.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        when (mode) {
            else -> return
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (mode) {
            else -> return
        }
    }

    override fun afterTextChanged(editable: Editable?) {
        when (mode) {
            0 -> {
                fragment.gameEntry.id = ""
                // The whole text must equal a suggestion title exactly, with case counted. If
                // several titles match, the first one in list order wins.
                val filteredList = fragment.titleSuggestions.filter { entry ->
                    editable?.toString() == entry.title
                }
                if (filteredList.isNotEmpty()) {
                    val first = filteredList[0]
                    fragment.gameEntry.id = first.id.toString()
                    fragment.gameEntry.title = first.title
                    fragment.gameEntry.version = first.version
                    // A matched entry takes its id, title and version from the catalog, and its
                    // icon path is built from the catalog id.
                    fragment.gameEntry.icon =
                        Servers.url("https://games.example/catalog/images/${first.id}/icon.webp")
                } else {
                    // A null Editable is treated as an empty title. The id is then derived from
                    // the title through makeUniqueId instead of coming from the catalog.
                    val name = editable?.toString() ?: ""
                    fragment.gameEntry.title = name
                    fragment.gameEntry.id = LauncherUtils.makeUniqueId(
                        fragment.gameEntry.title
                    )
                    // Version and icon are cleared so that values from an earlier catalog match do
                    // not stay on a hand-typed title.
                    fragment.gameEntry.version = ""
                    fragment.gameEntry.icon = ""
                }
            }
            // Unlike mode 0, this branch leaves version and icon as they were.
            1 -> {
                val name = editable?.toString() ?: ""
                fragment.gameEntry.title = name
                fragment.gameEntry.id = LauncherUtils.makeUniqueId(
                    fragment.gameEntry.title
                )
            }
            else -> {
                fragment.gameEntry.version = editable?.toString() ?: ""
            }
        }
    }
}
