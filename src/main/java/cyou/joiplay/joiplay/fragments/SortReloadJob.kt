/*
 * Resets the catalog to the saved sort order. It clears the prefix filter and sortOrder, reads
 * catalogSort from the app settings, shows it on the sorting button, restores items from
 * backupItems and has the adapter sort by it. postRefresh is passed to sortGames as its callback,
 * so the list refresh and the dialog dismissal happen only once sorting calls back.
 */
package cyou.joiplay.joiplay.fragments

import android.os.Handler
import android.os.Looper
import app.config.GlobalStore
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.joiplay.adapters.GameListAdapter2
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.button.MaterialButton
import kotlin.jvm.internal.Ref

class SortReloadJob(
    private val fragment: CatalogListFragment,
    private val sortList: List<String>,
    private val sortingButton: MaterialButton,
    private val progressDialog: Ref.ObjectRef<MaterialDialog>,
) {
    fun run() {
        // Clear previous filter state
        fragment.prefixes.clear()
        fragment.sortOrder = ""

        // Read the saved sorting preference
        val newSort = PrimitiveDataReader.getString(GlobalStore.getSettings().app, "catalogSort", sortList[0])
        // sortList[0] is read as the fallback even when a saved value exists, so sortList must not
        // be empty.
        sortingButton.text = newSort

        // Reload and sort
        val gamesListView = fragment.gamesListView
        (gamesListView.adapter as GameListAdapter2).run {
            items.clear()
            items.addAll(0, backupItems)
            notifyDataSetChanged()
        }
        // requireContext() throws once the fragment is detached
        if (!fragment.isDetached) {
            (gamesListView.adapter as GameListAdapter2).run {
                sortGames(
                    fragment.requireContext(),
                    newSort,
                    ::postRefresh
                )
            }
        }
    }

    private fun postRefresh() {
        // Posting keeps notifyDataSetChanged and dismiss on the main thread, whichever thread
        // sortGames calls back on.
        Handler(Looper.getMainLooper()).post { refreshAndDismiss() }
    }

    private fun refreshAndDismiss() {
        (fragment.gamesListView.adapter as GameListAdapter2).run {
            notifyDataSetChanged()
        }
        progressDialog.element.dismiss()
    }
}
