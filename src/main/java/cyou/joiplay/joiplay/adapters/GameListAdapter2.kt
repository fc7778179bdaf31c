/*
 * Lists catalog game entries in a RecyclerView and provides fuzzy search scoring and sorting for
 * them. matchScore rates a title against a query word by word with edit distance. sortGames
 * reorders items in place by a chosen or stored order, then runs the callback so the caller can
 * refresh. Binding fills each row from items and attaches a CatalogClickListener.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.request.CachePolicy
import coil.size.Scale
import coil.transform.RoundedCornersTransformation
import coil.transition.Transition
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.SdpConverter
import cyou.joiplay.joiplay.utilities.GameEntry
import app.config.GlobalStore
import cyou.joiplay.commons.models.PrimitiveDataReader
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt

class GameListAdapter2: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items = arrayListOf<GameEntry>()
    var backupItems = arrayListOf<GameEntry>()

    /**
     * Returns 100 when the query appears in the text, ignoring case; otherwise it returns the
     * average of each distinct query word's best similarity, with exact word matches counted as
     * 120. For example, text "cart dig" with query "dig cart" scores 120 and 120, giving 120.
     */
    fun matchScore(text: String, query: String): Int {
        if (text.lowercase(Locale.ROOT).contains(query.lowercase(Locale.ROOT))) {
            return 100
        }

        // Repeated spaces leave empty strings in these lists, which the blank checks below skip.
        val lenient_a = text.lowercase(Locale.ROOT).split(" ")
        val lenient_b = query.lowercase(Locale.ROOT).split(" ")

        val word_scores = linkedMapOf<String, Int>()
        var lenient_b_count = 0

        // Each distinct non-blank query word takes its best similarity against any non-blank text word.
        for (b_word in lenient_b) {
            if (b_word.isNotBlank() && b_word !in word_scores) {
                lenient_b_count++
                var max = 0
                for (a_word in lenient_a) {
                    if (a_word.isNotBlank()) {
                        // Levenshtein distance between the two words
                        val distance = if (a_word == b_word) {
                            0
                        } else if (a_word.isBlank()) {
                            b_word.length
                        } else if (b_word.isBlank()) {
                            a_word.length
                        } else {
                            val n = a_word.length + 1
                            val m = b_word.length

                            // Two rolling rows of the edit-distance table over a_word's prefixes;
                            // each pass swaps them so cols holds the previous row for b_word's
                            // i-th character.
                            var rows = Array(n) { it }
                            var cols: Array<Int> = Array(n) { 0 }

                            for (i in 1..m) {
                                val _t = cols
                                cols = rows
                                rows = _t
                                rows[0] = i

                                for (j in 1..n - 1) {
                                    // Takes the cheapest of insertion, deletion or substitution,
                                    // where substitution is free when the characters match.
                                    rows[j] =
                                        (min(min(1 + rows[j - 1], 1 + cols[j]), cols[j - 1] + if (a_word[j - 1] == b_word[i - 1]) 0 else 1))
                                }
                            }

                            rows[n - 1]
                        }

                        // For example, "cat" against "cart" has distance 1, so (3 - 1) / 3 * 100
                        // rounds to 67.
                        val similarity =
                            ((b_word.length - distance).toFloat() / b_word.length * 100).roundToInt()

                        if (similarity > max) {
                            max = similarity
                        }
                    }
                }
                word_scores[b_word] = max
            }
        }

        var bonus = 0

        // lenient_b_count equals the number of distinct words scored, so the sublist covers every
        // score.
        for (score in word_scores.values.sortedDescending().subList(
            0,
            lenient_b_count
        )) {
            var sub_score = score
            if (sub_score == 100) sub_score = (sub_score * 1.2).roundToInt()

            bonus += sub_score
        }

        // A query made only of spaces, absent from the text, has no words and scores 0.
        return if (lenient_b_count == 0) 0 else (bonus.toFloat() / lenient_b_count).roundToInt()
    }

    fun sortGames(context: Context, order: String? = null, callback: () -> Unit) {
        val stringArray = context.resources.getStringArray(R.array.sort_order_catalog).toList()
        // Without an explicit order, the stored catalogSort setting is used, defaulting to the
        // first entry of sort_order_catalog.
        val _order = if (order == null) PrimitiveDataReader.getString(GlobalStore.getSettings().app, "catalogSort", stringArray.get(0)) else order
        // Each position in sort_order_catalog maps to a GameComparator mode; a name matching no
        // entry leaves items unsorted, and the callback runs in every case.
        when (_order) {
            stringArray[0] -> if (items.size > 1) items.sortWith(GameComparator(4))
            stringArray[1] -> if (items.size > 1) items.sortWith(GameComparator(0))
            stringArray[2] -> if (items.size > 1) items.sortWith(GameComparator(1))
            stringArray[3] -> if (items.size > 1) items.sortWith(GameComparator(5))
            stringArray[4] -> if (items.size > 1) items.sortWith(GameComparator(6))
            stringArray[5] -> if (items.size > 1) items.sortWith(GameComparator(2))
            stringArray[6] -> if (items.size > 1) items.sortWith(GameComparator(7))
            stringArray[7] -> if (items.size > 1) items.sortWith(GameComparator(3))
        }

        callback()
    }


    override fun getItemCount(): Int {
        return items.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only builds CatalogFooterViewHolder, so this cast holds for every
        // row.
        val castHolder = holder as CatalogFooterViewHolder
        val item: GameEntry? = items[position]
        val context = castHolder.itemView.context

        // The cover URL joins the holder's catalogUrl and the entry's cover path; the disk cache
        // is on and corners are rounded by 4 sdp.
        castHolder.itemView.findViewById<AppCompatImageView>(R.id.gameCover)?.load("${castHolder.catalogUrl}/${item?.cover}") {
            diskCachePolicy(CachePolicy.ENABLED)
            transition(Transition.NONE)
            transformations(RoundedCornersTransformation(SdpConverter.sdpToPixels(4).toFloat()))
            scale(Scale.FILL)
        }

        castHolder.itemView.findViewById<TextView>(R.id.gameTitle)?.text = item?.title
        castHolder.itemView.findViewById<TextView>(R.id.gameVersion)?.text = item?.version
        castHolder.itemView.findViewById<TextView>(R.id.gameDeveloper)?.text = item?.developer
        // Prefixes are stored separated by semicolons and shown separated by commas.
        castHolder.itemView.findViewById<TextView>(R.id.gameTags)?.text = item?.prefixes?.run {
            replace(";", ", ")
        }

        castHolder.itemView.setOnClickListener(
            CatalogClickListener(
                context,
                item!!,
                1
            )
        )
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.game_list_catalog_footer, parent, false)

        return CatalogFooterViewHolder(v)
    }
}
