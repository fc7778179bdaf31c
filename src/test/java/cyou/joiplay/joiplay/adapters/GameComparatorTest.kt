/*
 * Sorts three games with GameComparator in each mode and compares the titles. Modes 8 and 11 order
 * by title, ignoring case. Modes 9 and 12 order by date, and 10 and 13 by play count. The lower
 * mode is ascending with missing values first; the higher one is descending.
 */
package cyou.joiplay.joiplay.adapters

import cyou.joiplay.commons.models.Game
import org.junit.Assert.assertEquals
import org.junit.Test

/** The sort orders of the launcher list (GameListAdapter.sortGames picks these modes). */
class GameComparatorTest {
    private fun game(title: String, date: Long?, plays: Int?) =
        Game(title = title, id = title, folder = "/g/$title", type = "renpy", date = date, playCount = plays)

    /**
     * Alpha has no play count and gamma no date, so the ascending date and count orders put them
     * first.
     */
    private val games = listOf(
        game("beta", 20L, 5),
        game("Alpha", 30L, null),
        game("gamma", null, 9),
    )

    private fun order(mode: Int) = games.sortedWith(GameComparator(mode)).map { it.title }

    @Test
    fun titleOrdersIgnoreCase() {
        assertEquals(listOf("Alpha", "beta", "gamma"), order(8))
        assertEquals(listOf("gamma", "beta", "Alpha"), order(11))
    }

    @Test
    fun dateAndPlayCountOrdersPutMissingValuesFirstWhenAscending() {
        assertEquals(listOf("gamma", "beta", "Alpha"), order(9))
        assertEquals(listOf("Alpha", "beta", "gamma"), order(12))
        assertEquals(listOf("Alpha", "beta", "gamma"), order(10))
        assertEquals(listOf("gamma", "beta", "Alpha"), order(13))
        // Any mode past 13 is the descending play count too.
        assertEquals(order(13), order(42))
    }
}
