/*
 * Drives CatalogActivity's full game list, reached through the sources page, against five games on
 * the StandInServer that carry different prefixes. The filter dialog narrows the list by prefixes
 * and by name and sets the order, which is stored in the catalogSort setting. Reset brings back
 * every game in that stored order. The sort setting is removed before each test so every run
 * starts from the default order.
 */
package cyou.joiplay.joiplay.online

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.config.GlobalStore
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.checkItem
import com.afollestad.materialdialogs.list.checkItems
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputLayout
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.CatalogActivity
import cyou.joiplay.joiplay.adapters.GameListAdapter2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class CatalogListTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startServer()
        GlobalStore.getSettings().app.remove("catalogSort")
        // The prefixes are chosen so that only Alpha Quest and Omega Quest Saga have both RPGM and
        // Completed and contain "quest". Zeta Tale has both prefixes, in reverse order, but not
        // the name.
        listOf(
            StandInServer.Game("101", "Alpha Quest", "1.0", prefixes = listOf("RPGM", "Completed")),
            StandInServer.Game("102", "Beta Tale", "1.0", prefixes = listOf("Ren'Py", "Completed")),
            StandInServer.Game("103", "Gamma Quest", "1.0", prefixes = listOf("RPGM")),
            StandInServer.Game("104", "Omega Quest Saga", "1.0", prefixes = listOf("RPGM", "Completed")),
            StandInServer.Game("105", "Zeta Tale", "1.0", prefixes = listOf("Completed", "RPGM")),
        ).forEach(server::addGame)
    }

    @After
    fun tearDown() = server.stop()

    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    /** The catalog, opened on its full list (the sources page). */
    private fun openFullList(): CatalogActivity {
        val activity = Robolectric.buildActivity(CatalogActivity::class.java).setup().get()
        waitFor { activity.navController.currentDestination?.id == R.id.catalogHomeFragment }
        activity.toolbar.menu.performIdentifierAction(R.id.action_sources, 0)
        waitFor { activity.navController.currentDestination?.id == R.id.sourcesFragment }
        return activity
    }

    /**
     * Reads the adapter's items rather than the views, so the order is known before layout.
     */
    private fun titles(list: RecyclerView) = (list.adapter as GameListAdapter2).items.map { it.title }

    @Test
    fun fullListIsFilteredByPrefixesAndNameAndResetToTheSavedOrder() {
        val activity = openFullList()
        val list = activity.findViewById<RecyclerView>(R.id.gameslist_view)!!
        assertEquals(listOf("Alpha Quest", "Beta Tale", "Gamma Quest", "Omega Quest Saga", "Zeta Tale"), titles(list))

        // filter: RPG Maker + Completed, order Z-A (kept: the box is ticked), name "quest"
        activity.findViewById<View>(R.id.games_filter_fab)!!.performClick()
        val filter = dialog().getCustomView()
        filter.findViewById<MaterialButton>(R.id.prefix)!!.performClick()
        // Item indexes in the prefix list dialog. According to the test comment, they are RPG
        // Maker and Completed.
        dialog().checkItems(intArrayOf(1, 5))
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        // The prefix button shows the number of chosen prefixes, not their names.
        assertEquals("2 prefixes selected", filter.findViewById<MaterialButton>(R.id.prefix)!!.text.toString())
        filter.findViewById<MaterialButton>(R.id.orderButton)!!.performClick()
        // Index 3 in the order dialog. The saved value checked below is "Title (Z-A)".
        dialog().checkItem(3)
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        filter.findViewById<MaterialCheckBox>(R.id.filterNSFW)!!.isChecked = true
        filter.findViewById<TextInputLayout>(R.id.filterByName)!!.editText!!.setText("quest")
        filter.findViewById<MaterialButton>(R.id.filterButton)!!.performClick()
        // Zeta Tale fails the name, Gamma Quest and Beta Tale a prefix; equal scores: shorter title first
        waitFor { titles(list) == listOf("Alpha Quest", "Omega Quest Saga") && list.childCount == 2 }
        assertEquals("Title (Z-A)", PrimitiveDataReader.getString(GlobalStore.getSettings().app, "catalogSort", ""))

        // reset: every game again, in the saved order
        activity.findViewById<View>(R.id.games_filter_fab)!!.performClick()
        val reset = dialog().getCustomView()
        reset.findViewById<MaterialButton>(R.id.resetButton)!!.performClick()
        // Reset clears the filters but keeps the stored Z-A order, so all five titles come back
        // reversed.
        waitFor { titles(list) == listOf("Zeta Tale", "Omega Quest Saga", "Gamma Quest", "Beta Tale", "Alpha Quest") }
        assertEquals("Title (Z-A)", reset.findViewById<MaterialButton>(R.id.orderButton)!!.text.toString())
    }

    @Test
    fun aNameThatRepeatsAWordFindsWhatTheWordFinds() {
        val activity = openFullList()
        val list = activity.findViewById<RecyclerView>(R.id.gameslist_view)!!
        activity.findViewById<View>(R.id.games_filter_fab)!!.performClick()
        val filter = dialog().getCustomView()
        // The word "tale" appears twice, and the result should equal a search for "tale" alone.
        filter.findViewById<TextInputLayout>(R.id.filterByName)!!.editText!!.setText("tale tale")
        filter.findViewById<MaterialButton>(R.id.filterButton)!!.performClick()
        // The list is sorted before comparing, because only which games match is checked here, not
        // their order.
        waitFor { titles(list).sorted() == listOf("Beta Tale", "Zeta Tale") }
    }
}
