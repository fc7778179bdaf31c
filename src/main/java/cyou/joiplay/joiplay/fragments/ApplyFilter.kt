/*
 * Rebuilds the launcher's visible list from the adapter's snapshot, sorts it, and then narrows it
 * by the selected engines and by a fuzzy title search before closing the progress dialog. The list
 * is reset before any filtering, so each run starts from the full snapshot rather than from the
 * previous result. Search scores are kept per game and reused to order the games that remain.
 */
package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputLayout
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.adapters.SortComparator
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.math.roundToInt
import app.config.GlobalStore
import cyou.joiplay.commons.models.primitiveDataOf

internal fun applyFilter(
    confirmCheckbox: MaterialCheckBox,
    sourceFragment: LauncherFragment,
    nameEdit: TextInputLayout,
    progressDialog: MaterialDialog
) {
    if (confirmCheckbox.isChecked) {
        val settings = GlobalStore.getSettings()
        // The sort choice is persisted only when the confirm box is checked; the sort itself runs
        // either way.
        settings.app.put("sort", primitiveDataOf(sourceFragment.titleText))
        SettingsFactory.save(settings, null)
    }

    // A missing edit text counts as an empty query, which skips the search step.
    sourceFragment.tempName = nameEdit.editText?.text?.toString() ?: ""
    sourceFragment.adapter.apply {
        // Restoring from gamesSnapshot keeps earlier filters from piling up.
        games.clear()
        games.addAll(0, gamesSnapshot)
        notifyDataSetChanged()
    }
    val adapter = sourceFragment.adapter
    adapter.sortGames(sourceFragment.requireContext(), sourceFragment.titleText)

    val selectedIndices = sourceFragment.pendingItems
    val engineNameArray = sourceFragment.requireContext().resources.getStringArray(R.array.engines_array)
    val engineNames = engineNameArray.toList()
    // Keys pair with R.array.engines_array by position, so both must keep the same order. A
    // resource array shorter than eleven entries throws here, and a selected label missing from
    // the map becomes null.
    val engineKeys = arrayOf("renpy", "rpgmxp", "rpgmvx", "rpgmvxace", "rpgmmv", "rpgmmz", "mkxp-z", "html", "tyrano", "construct", "flash")
    val engineTags = engineKeys.mapIndexed { index, key -> engineNames[index] to key }.toMap()
    val selectedEngineKeys = selectedIndices.map { engineTags[it] }

    if (selectedEngineKeys.isNotEmpty()) {
        val removeEngine = mutableListOf<Game>()
        for (game in adapter.games) {
            if (game.type !in selectedEngineKeys) {
                removeEngine.add(game)
            }
        }
        adapter.games.removeAll(removeEngine)
        adapter.notifyDataSetChanged()
    }

    val query = sourceFragment.tempName
    if (query.isNotBlank()) {
        // Fuzzy-match the query against each title; games scoring below 70 are hidden
        val scoreMap = mutableMapOf<Game, Int>()
        for (game in adapter.games) {
            val gameTitle = game.title.lowercase()
            val queryLower = query.lowercase()
            // A whole-query substring hit scores 100; otherwise each query word is scored against
            // its closest title word.
            val score = if (gameTitle.contains(queryLower)) {
                100
            } else {
                val titleWords = gameTitle.split(" ")
                val queryWords = queryLower.split(" ")
                val wordScores = mutableMapOf<String, Int>()
                var effectiveLen = 0
                for (queryWord in queryWords) {
                    if (queryWord.isBlank()) continue
                    effectiveLen++
                    var bestWordScore = 0
                    for (titleWord in titleWords) {
                        if (titleWord.isBlank()) continue
                        val dist = when {
                            titleWord == queryWord -> 0
                            titleWord.isBlank() -> queryWord.length
                            queryWord.isBlank() -> titleWord.length
                            else -> {
                                // Levenshtein distance using two rolling rows
                                val m = titleWord.length
                                val n = queryWord.length
                                // prevRow starts as the distances from an empty query prefix, and
                                // the rows are swapped after each query character, so prevRow[m]
                                // ends as the full edit distance.
                                var prevRow = IntArray(m + 1) { it }
                                var currRow = IntArray(m + 1)
                                for (j in 1..n) {
                                    currRow[0] = j
                                    for (i in 1..m) {
                                        val cost = if (titleWord[i - 1] == queryWord[j - 1]) 0 else 1
                                        currRow[i] = minOf(prevRow[i] + 1, currRow[i - 1] + 1, prevRow[i - 1] + cost)
                                    }
                                    val temp = prevRow
                                    prevRow = currRow
                                    currRow = temp
                                }
                                prevRow[m]
                            }
                        }
                        // This is the share of the query word left after edits: for example,
                        // 'gmae' against 'game' has distance 2, giving (4-2)/4 = 50. A distance
                        // above the word length gives a negative value, which never beats the
                        // starting 0.
                        val matchPercent = (((queryWord.length - dist).toFloat() / queryWord.length) * 100).roundToInt()
                        if (matchPercent > bestWordScore) bestWordScore = matchPercent
                    }
                    // Duplicate query words share one key, so they add to the total once, but
                    // effectiveLen still counts each of them.
                    wordScores[queryWord] = bestWordScore
                }
                val top = wordScores.values.sortedWith(Comparator { a, b -> b.compareTo(a) }).take(effectiveLen)
                var total = 0
                for (s in top) {
                    // An exact word match is boosted to 120, so word scores of 100 and 50 total
                    // 170 and average 85, which passes the 70 cutoff.
                    total += if (s == 100) (s * 1.2).roundToInt() else s
                }
                (total.toFloat() / effectiveLen).roundToInt()
            }
            scoreMap[game] = score
        }
        val below = mutableListOf<Game>()
        for (game in adapter.games) {
            val score = scoreMap[game] ?: 0
            if (score < 70) below.add(game)
        }
        adapter.games.removeAll(below)
        if (adapter.games.size > 1) {
            // The comparator gets the score map; with fewer than two games there is nothing to
            // order.
            adapter.games.sortWith(SortComparator(scoreMap, 1))
        }
        adapter.notifyDataSetChanged()
    }
    // The dialog closes only after all filtering, so an exception above leaves it open.
    progressDialog.dismiss()
}
