/*
 * Orders catalog or library entries for sorting, using a rule picked by an integer mode that is
 * fixed at construction. Modes 0 to 7 cast both arguments to GameEntry and modes 8 and up cast
 * them to Game, so the mode must match the element type of the list being sorted or a
 * ClassCastException follows. Each ascending rule has a descending twin that swaps the operands
 * instead of negating the result.
 */
package cyou.joiplay.joiplay.adapters

import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.GameEntry
import java.util.Locale

class GameComparator(val sortingMode: Int) : Comparator<Any?> {

    /**
     * compareValues puts null before any non-null value. In ascending modes, entries missing a
     * date, view count or score therefore come first, and in the swapped modes they come last.
     */
    override fun compare(o1: Any?, o2: Any?): Int {
        when(sortingMode) {
            0 -> {
                val i1 = (o1 as GameEntry).date
                val i2 = (o2 as GameEntry).date
                return compareValues(i1, i2)
            }
            1 -> {
                val s1 = (o1 as GameEntry).title
                val s2 = (o2 as GameEntry).title
                return compareValues(s1, s2)
            }
            2 -> {
                val f1 = (o1 as GameEntry).fviews
                val f2 = (o2 as GameEntry).fviews
                return compareValues(f1, f2)
            }
            3 -> {
                // Rating plus a small bonus per thousand likes
                val f1 = (o1 as GameEntry).let { it.frating?.plus((it.flikes ?: 0) / 1000) }
                val f2 = (o2 as GameEntry).let { it.frating?.plus((it.flikes ?: 0) / 1000) }
                return compareValues(f1, f2)
            }
            4 -> {
                // Swapping o1 and o2 turns the date order of mode 0 into newest first; modes 5 to
                // 7 mirror modes 1 to 3 the same way.
                val i1 = (o2 as GameEntry).date
                val i2 = (o1 as GameEntry).date
                return compareValues(i1, i2)
            }
            5 -> {
                val s1 = (o2 as GameEntry).title
                val s2 = (o1 as GameEntry).title
                return compareValues(s1, s2)
            }
            6 -> {
                val f1 = (o2 as GameEntry).fviews
                val f2 = (o1 as GameEntry).fviews
                return compareValues(f1, f2)
            }
            7 -> {
                val f1 = (o2 as GameEntry).let { it.frating?.plus((it.flikes ?: 0) / 1000) }
                val f2 = (o1 as GameEntry).let { it.frating?.plus((it.flikes ?: 0) / 1000) }
                return compareValues(f1, f2)
            }
            8 -> {
                // Lowercasing with Locale.ROOT makes the title order ignore case and not depend on
                // the device language.
                val s1 = (o1 as Game).title.lowercase(Locale.ROOT)
                val s2 = (o2 as Game).title.lowercase(Locale.ROOT)
                return  compareValues(s1, s2)
            }
            9 -> {
                val i1 = (o1 as Game).date
                val i2 = (o2 as Game).date
                return compareValues(i1, i2)
            }
            10 -> {
                val i1 = (o1 as Game).playCount
                val i2 = (o2 as Game).playCount
                return compareValues(i1, i2)
            }
            11 -> {
                val s1 = (o2 as Game).title.lowercase(Locale.ROOT)
                val s2 = (o1 as Game).title.lowercase(Locale.ROOT)
                return  compareValues(s1, s2)
            }
            12 -> {
                val i1 = (o2 as Game).date
                val i2 = (o1 as Game).date
                return compareValues(i1, i2)
            }
            else -> {
                // Covers mode 13 and any unlisted value, sorting by play count with the highest
                // first.
                val i1 = (o2 as Game).playCount
                val i2 = (o1 as Game).playCount
                return compareValues(i1, i2)
            }
        }
    }
}
