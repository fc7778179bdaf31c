package cyou.joiplay.joiplay.fragments

import android.text.Spanned
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.afollestad.materialdialogs.customview.getCustomView
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.StartScreens
import cyou.joiplay.joiplay.fragments.LibraryScreens.game
import cyou.joiplay.joiplay.fragments.LibraryScreens.latestDialog
import cyou.joiplay.joiplay.fragments.LibraryScreens.mainScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The main screen's toolbar menu: Help and the library's layouts. */
@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    private lateinit var server: StandInServer

    @Before
    fun freshState() {
        server = StartScreens.freshStateWithServer()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun helpShowsTheDocumentationRendered() {
        val main = mainScreen()
        shadowOf(main).clickMenuItem(R.id.action_help)
        val text = latestDialog().getCustomView().findViewById<TextView>(R.id.documentation_text).text
        // The headings and bold words show without their markdown marks.
        assertTrue(text.startsWith("Help\n"))
        assertTrue(text.contains("Tap Add game in the toolbar"))
        assertFalse(text.contains("#") || text.contains("**"))
        // At least one span must remain, showing the markdown became styling and was not just
        // stripped to plain text.
        assertTrue((text as Spanned).getSpans(0, text.length, Any::class.java).isNotEmpty())
    }

    @Test
    fun gridLayoutsFitColumnsToTheListsWidth() {
        val main = mainScreen(game("forest", "Forest Tale", "renpy"))
        fun columns() = (LibraryScreens.list(main).layoutManager as GridLayoutManager).spanCount
        // A 1080 px wide list on a 320 dp mdpi screen: small cards of 52 sdp (52 px), large ones of 128.
        assertEquals(20, columns())
        // Columns are the whole cards that fit the width: 1080 / 52 = 20.7 gives 20, and after
        // this switch 1080 / 128 = 8.4 gives 8.
        shadowOf(main).clickMenuItem(R.id.list_grid_large)
        StartScreens.settle()
        assertEquals(8, columns())
    }
}
