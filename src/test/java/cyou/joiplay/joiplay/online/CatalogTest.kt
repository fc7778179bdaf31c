/*
 * Runs CatalogActivity end to end against two games on the StandInServer: home grids, sign-up and
 * sign-in in the login dialog, the auth key saved to .authkey, a game page loaded from the server,
 * and a review posted and stored by the server. The second test sets up reviews through
 * CatalogAPI, deletes the key to sign out, and checks that the reviews list can still be opened.
 */
package cyou.joiplay.joiplay.online

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.CatalogActivity
import cyou.joiplay.joiplay.fragments.CatalogHomeFragment
import cyou.joiplay.joiplay.models.CatalogAPI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startServer()
        server.addGame(StandInServer.Game("101", "Alpha Quest", "1.0", "Dev A", description = "A first game"))
        // Only this game is marked suggested, so the suggested grid should show one item while the
        // recently updated grid shows both.
        server.addGame(StandInServer.Game("102", "Beta Tale", "2.1", "Dev B", description = "A second game", suggested = true))
    }

    @After
    fun tearDown() = server.stop()

    private fun openCatalog(): CatalogActivity {
        val activity = Robolectric.buildActivity(CatalogActivity::class.java).setup().get()
        waitFor { activity.navController.currentDestination?.id == R.id.catalogHomeFragment }
        return activity
    }

    private fun dialogView(): View = (ShadowDialog.getLatestDialog() as MaterialDialog).getCustomView()

    /**
     * The function sets the text of the TextInputEditText with the given id inside the view.
     */
    private fun text(view: View, id: Int, value: String) = view.findViewById<TextInputEditText>(id)!!.setText(value)

    @Test
    fun catalogShowsGamesAndPostsReviewAfterSignUpAndSignIn() {
        val activity = openCatalog()
        val recent = activity.findViewById<RecyclerView>(R.id.recently_updated_grid_view)!!
        assertEquals(2, recent.adapter!!.itemCount)
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.suggested_grid_view)!!.adapter!!.itemCount)

        // sign up, then sign in, in the catalog's login dialog
        activity.findViewById<MaterialButton>(R.id.loginButton)!!.performClick()
        val form = dialogView()
        // The register form is in the same custom view as the login form, so the fields below are
        // looked up in form.
        form.findViewById<MaterialButton>(R.id.loginOpenRegisterButton)!!.performClick()
        text(form, R.id.registerUsername, "reader")
        text(form, R.id.registerEmail, "reader@example.org")
        text(form, R.id.registerPassword, "secret1")
        form.findViewById<MaterialButton>(R.id.registerAcceptButton)!!.performClick()
        // Sign-up is complete once the login layout is visible again and the server has stored the
        // account.
        waitFor { form.findViewById<View>(R.id.loginLayout)!!.visibility == View.VISIBLE && server.account("reader") != null }
        text(form, R.id.loginUsername, "reader")
        text(form, R.id.loginPassword, "secret1")
        form.findViewById<MaterialButton>(R.id.loginAcceptButton)!!.performClick()
        waitFor { activity.findViewById<View>(R.id.loginButton)!!.visibility == View.GONE }
        assertTrue(activity.findViewById<TextView>(R.id.welcomeTextView)!!.text.contains("reader"))
        // The saved key must match, character for character, the one the server issued for the
        // account.
        assertEquals(server.account("reader")!!.authkey, File(activity.filesDir, ".authkey").readText())

        // a game's page, filled from get_game, then a review posted from it
        recent.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The description filling in marks the point where the game page has loaded.
        waitFor { activity.findViewById<TextView>(R.id.description)?.text?.isNotEmpty() == true }
        // Which game is first in the grid is not asserted, so its id is worked out from the title
        // later.
        val title = activity.findViewById<TextView>(R.id.title)!!.text.toString()
        activity.findViewById<MaterialButton>(R.id.review)!!.performClick()
        val reviewForm = dialogView()
        text(reviewForm, R.id.reviewText, "Great fun")
        reviewForm.findViewById<android.widget.RatingBar>(R.id.ratingBar)!!.rating = 4f
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(com.afollestad.materialdialogs.WhichButton.POSITIVE).performClick()
        waitFor { activity.findViewById<View>(R.id.userReview)!!.visibility == View.VISIBLE }
        val review = server.reviews().single()
        assertEquals("Great fun", review.review)
        assertEquals(4.0, review.rating, 0.0)
        // The server records the game's id, which is 101 or 102 depending on which title was
        // opened.
        assertEquals(if (title == "Alpha Quest") "101" else "102", review.game)
        // right after posting, View reviews opens the reviews list
        activity.findViewById<MaterialButton>(R.id.reviewsView)!!.performClick()
        waitFor { activity.navController.currentDestination?.id == R.id.reviews }
    }

    @Test
    fun signedOutViewReviewsOpensOtherUsersReviews() {
        CatalogAPI(RuntimeEnvironment.getApplication()).apply {
            register("critic", "secret1", "critic@example.org")
            login("critic", "secret1")
            // Gives both games a review with rating 3 from "critic".
            listOf("101", "102").forEach { addORUpdateReview(it, "Fine", 3.0) }
        }
        // Deleting the key makes the activity start signed out, even though CatalogAPI saved a key
        // when logging in.
        File(RuntimeEnvironment.getApplication().filesDir, ".authkey").delete() // signed out
        val activity = openCatalog()
        activity.findViewById<RecyclerView>(R.id.recently_updated_grid_view)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { activity.findViewById<TextView>(R.id.description)?.text?.isNotEmpty() == true }
        val button = activity.findViewById<MaterialButton>(R.id.reviewsView)!!
        assertTrue(button.isEnabled)
        button.performClick()
        waitFor { activity.navController.currentDestination?.id == R.id.reviews }
        // Only critic's review of the opened game is expected in the list.
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.reviewListView)!!.adapter!!.itemCount)
    }
}
