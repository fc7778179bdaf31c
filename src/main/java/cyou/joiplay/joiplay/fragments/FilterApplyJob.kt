/*
 * Reapplies the catalog filters to the shared adapter. It can save the sort choice, then restores
 * items from backupItems and keeps only entries that carry every selected prefix. Next it sorts by
 * fragment.sortOrder and, for a non-blank search query, keeps titles scoring above 70 in score
 * order. Every input comes from fields on CatalogListFragment. The last refresh and the progress
 * dialog dismissal are posted to the main looper. On API levels above M, the per-item work runs in
 * parallel streams with synchronized adds into shared lists.
 */
package cyou.joiplay.joiplay.fragments

import android.os.Build
import android.os.Handler
import android.os.Looper
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.checkbox.MaterialCheckBox
import app.config.GlobalStore
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.adapters.GameListAdapter2
import cyou.joiplay.joiplay.models.SettingsFactory
import cyou.joiplay.joiplay.utilities.GameEntry
import cyou.joiplay.commons.models.primitiveDataOf
import kotlin.jvm.internal.Ref

class FilterApplyJob(
    private val sortingCheckBox: MaterialCheckBox,
    private val fragment: CatalogListFragment,
    private val progressDialog: Ref.ObjectRef<MaterialDialog>,
) {
    fun run() {
        if (sortingCheckBox.isChecked) {
            val settings = GlobalStore.getSettings()
            settings.app["catalogSort"] = primitiveDataOf(fragment.sortOrder)
            SettingsFactory.save(settings, null)
        }

        // Reset list
        val gamesListView = fragment.gamesListView
        (gamesListView.adapter as GameListAdapter2).run {
            items.clear()
            items.addAll(0, backupItems)
            notifyDataSetChanged()
        }

        // This stops before the requireContext() calls below, which throw once the fragment is
        // detached.
        if (fragment.isDetached) return

        // Filters
        (gamesListView.adapter as GameListAdapter2).run {
            val engineNames = fragment.requireContext().resources.getStringArray(R.array.engine_types).toList()
            // This maps the localized names at positions 0–5 of engine_types to the tokens stored
            // in GameEntry.prefixes. A selected name missing from the map becomes null, and null
            // never matches, so it filters out every entry.
            val prefixNames = mapOf(
                engineNames[0] to "Ren'Py",
                engineNames[1] to "RPGM",
                engineNames[2] to "HTML",
                engineNames[3] to "Flash",
                engineNames[4] to "VN",
                engineNames[5] to "Completed"
            )
            val sortedPrefixList = fragment.prefixes.map { prefixNames[it] }

            if (sortedPrefixList.isNotEmpty()) {
                val filteredGames = ArrayList<GameEntry>()

                // Parallel streams need API 24, which is why the check is strictly above M (23).
                if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M){
                    items.parallelStream().forEach {
                        // An entry is kept only if every selected token is among its
                        // semicolon-separated prefixes. With Ren'Py and Completed selected,
                        // "Ren'Py;Completed" stays but "Ren'Py;VN" is dropped.
                        if (sortedPrefixList
                                .map { type -> type in it.prefixes.split(";") }
                                .contains(false).not()
                        ) {
                            // ArrayList is not thread-safe, so adds from stream threads are
                            // synchronized. The order is lost here, but sorting follows.
                            synchronized(filteredGames) { filteredGames.add(it) }
                        }
                    }
                }
                else {
                    items.forEach {
                        if (sortedPrefixList
                                .map { type -> type in it.prefixes.split(";") }
                                .contains(false).not()
                        ) {
                            filteredGames.add(it)
                        }
                    }
                }

                // Only items is replaced, and backupItems is left untouched for the next reset.
                items = filteredGames
            }

            if (fragment.isDetached) return
            // The callback is empty because the refresh comes from the post at the end of run().
            sortGames(fragment.requireContext(), fragment.sortOrder) {}

            if (fragment.searchQuery.isBlank().not()) {
                val searchQuery = fragment.searchQuery
                // A ConcurrentHashMap lets parallel threads write scores without locking.
                val mScoreMap = java.util.concurrent.ConcurrentHashMap<GameEntry, Int>()

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    items.parallelStream().forEach { mScoreMap[it] = matchScore(it.title, searchQuery) }
                } else {
                    items.forEach { mScoreMap[it] = matchScore(it.title, searchQuery) }
                }

                val filteredList = ArrayList<GameEntry>()

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    // The check is strictly above 70, so a score of exactly 70 is dropped. An
                    // entry with no score counts as 0.
                    items.parallelStream().forEach { if ((mScoreMap[it] ?: 0) > 70) synchronized(filteredList) { filteredList.add(it) } }
                } else {
                    items.forEach { if ((mScoreMap[it] ?: 0) > 70) filteredList.add(it) }
                }

                if (filteredList.size > 1) {
                    // Higher scores come first, and ties put the shorter title first. For two
                    // titles both scoring 90, "Saga" (4 characters) comes before "Saga II" (7).
                    filteredList.sortWith(Comparator { a, b ->
                        mScoreMap[b]!!.compareTo(mScoreMap[a]!!).let { scoreResult ->
                            if (scoreResult == 0) a.title.length.compareTo(b.title.length) else scoreResult
                        }
                    })
                }

                items = filteredList
            }
        }

        // notifyDataSetChanged and dismiss must run on the main thread.
        Handler(Looper.getMainLooper()).post { filterFinished() }
    }

    private fun filterFinished() {
        (fragment.gamesListView.adapter as GameListAdapter2).run {
            notifyDataSetChanged()
        }
        progressDialog.element.dismiss()
    }
}
