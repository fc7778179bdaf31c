/*
 * Tests the filter and sort dialog opened from the library menu item, against main screens seeded
 * with a fixed set of games. One test combines an engine filter with a fuzzy title search, checks
 * which cards remain and in what order, and then resets. The other checks that a stored sort is
 * kept and applied. Both go through LibraryScreens helpers for building the screen, clicking
 * dialog items and reading card titles.
 */
package cyou.joiplay.joiplay.fragments

import app.config.GlobalStore
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputLayout
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.StartScreens
import cyou.joiplay.joiplay.fragments.LibraryScreens.clickButton
import cyou.joiplay.joiplay.fragments.LibraryScreens.clickListItem
import cyou.joiplay.joiplay.fragments.LibraryScreens.game
import cyou.joiplay.joiplay.fragments.LibraryScreens.latestDialog
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The library's filter and sort dialog (menu "Filter and sort"). */
@RunWith(RobolectricTestRunner::class)
class LibraryFilterTest {
    private lateinit var server: StandInServer

    @Before
    fun freshState() {
        server = StartScreens.freshStateWithServer()
        // Removes any game folders left in app storage, so only the games each test seeds are
        // shown.
        File(RuntimeEnvironment.getApplication().filesDir, "games").deleteRecursively()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun engineFilterAndTitleSearchShowTheMatchingCardsBestFirstAndResetShowsAllAgain() {
        // Three Ren'Py games and one MV game, with titles chosen to score differently against the
        // search below.
        val main = LibraryScreens.mainScreen(
            game("frost", "Frost Tale", "renpy"),
            game("tales", "Forest Tales Two", "rpgmmv"),
            game("desert", "Desert Song", "renpy"),
            game("forest", "Forest Tale", "renpy"),
        )
        shadowOf(main).clickMenuItem(R.id.action_gotolibrary)
        val filter = latestDialog()
        // The defaultButton opens a second dialog listing engines, which is confirmed separately.
        filter.getCustomView().findViewById<android.view.View>(R.id.defaultButton).performClick()
        val engines = latestDialog()
        clickListItem(engines, "Ren'Py")
        clickButton(engines, WhichButton.POSITIVE)
        filter.getCustomView().findViewById<TextInputLayout>(R.id.textField).editText!!.setText("forest tale")
        // Pressing btnClearFilter is what puts the chosen engine and query into effect in this
        // flow, as the assertion that follows checks.
        filter.getCustomView().findViewById<android.view.View>(R.id.btnClearFilter).performClick()
        StartScreens.settle()

        // "Forest Tale" contains the query (100); "Frost Tale" scores (120 for "tale" + 67 for
        // "frost") / 2 = 94 and follows it; the MV game and "Desert Song" (below 70) are hidden.
        assertEquals(listOf("Forest Tale", "Frost Tale"), LibraryScreens.cardTitles(main))

        shadowOf(main).clickMenuItem(R.id.action_gotolibrary)
        // The btnAddFilter button resets the filter, bringing back all four cards.
        latestDialog().getCustomView().findViewById<android.view.View>(R.id.btnAddFilter).performClick()
        StartScreens.settle()
        assertEquals(4, LibraryScreens.cardTitles(main).size)
    }

    @Test
    fun savingTheSortKeepsAndAppliesTheSortItsButtonShows() {
        // The seeded sort must survive the save and also order the cards.
        GlobalStore.getSettings().app["sort"] = primitiveDataOf("Title (Z-A)")
        val main = LibraryScreens.mainScreen(game("b", "Birch", "renpy"), game("a", "Amber", "renpy"), game("c", "Cedar", "renpy"))
        shadowOf(main).clickMenuItem(R.id.action_gotolibrary)
        val filter = latestDialog().getCustomView()
        // Checking cbSort saves the sort along with the filter.
        filter.findViewById<MaterialCheckBox>(R.id.cbSort).isChecked = true
        filter.findViewById<android.view.View>(R.id.btnClearFilter).performClick()
        StartScreens.settle()

        assertEquals("Title (Z-A)", PrimitiveDataReader.getString(GlobalStore.getSettings().app, "sort", ""))
        // Cards appear in reverse title order, following the "Title (Z-A)" sort.
        assertEquals(listOf("Cedar", "Birch", "Amber"), LibraryScreens.cardTitles(main))
    }
}
