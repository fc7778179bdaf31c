/*
 * Checks how sign-in failures appear in the catalog. A wrong password shows the server's message,
 * a server that is down shows "Unknown error", and a stored auth key that the server rejects
 * leaves CatalogAPI with no user and that reason in lastError. signInMessage goes through the
 * login dialog and waits for the dialog that follows to show its text.
 */
package cyou.joiplay.joiplay.online

import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.CatalogActivity
import cyou.joiplay.joiplay.models.CatalogAPI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class CatalogRulesTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startServer()
        server.addGame(StandInServer.Game("101", "Alpha Quest", "1.0", "Dev A"))
    }

    @After
    fun tearDown() = server.stop()

    /** Signs in through the home screen's dialog and returns the message of the dialog that follows. */
    private fun signInMessage(activity: CatalogActivity, username: String, password: String): String {
        activity.findViewById<MaterialButton>(R.id.loginButton)!!.performClick()
        val form = (ShadowDialog.getLatestDialog() as MaterialDialog).getCustomView()
        form.findViewById<TextInputEditText>(R.id.loginUsername)!!.setText(username)
        form.findViewById<TextInputEditText>(R.id.loginPassword)!!.setText(password)
        form.findViewById<MaterialButton>(R.id.loginAcceptButton)!!.performClick()
        var message: CharSequence? = null
        waitFor {
            val d = ShadowDialog.getLatestDialog() as? MaterialDialog
            message = d?.view?.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message)?.text
            d != null && d.isShowing && !message.isNullOrEmpty()
        }
        return message.toString()
    }

    private fun openCatalog(): CatalogActivity {
        val activity = Robolectric.buildActivity(CatalogActivity::class.java).setup().get()
        waitFor { activity.navController.currentDestination?.id == R.id.catalogHomeFragment }
        return activity
    }

    @Test
    fun failedSignInShowsTheServersMessage() {
        // The account is created directly through CatalogAPI, so only the sign-in goes through the
        // UI.
        CatalogAPI(RuntimeEnvironment.getApplication()).register("reader", "secret1", "reader@example.org")
        val activity = openCatalog()
        assertEquals("Wrong username or password.", signInMessage(activity, "reader", "wrong-password"))
        // After a failed sign-in, the login button stays visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loginButton)!!.visibility)
    }

    @Test
    fun unreachableServerGivesTheCodesError() {
        val activity = openCatalog()
        // The server is stopped only after the catalog has loaded, so only the sign-in request
        // fails.
        server.stop()
        assertEquals("Unknown error", signInMessage(activity, "reader", "secret1"))
    }

    @Test
    fun storedKeyThatTheServerRejectsLeavesNoUser() {
        val app = RuntimeEnvironment.getApplication()
        // CatalogAPI reads the key from .authkey in filesDir when it is created.
        java.io.File(app.filesDir, ".authkey").writeText("not-a-key")
        val api = CatalogAPI(app)
        // Both checks come straight after the constructor, so the key must be checked with the
        // server before it returns.
        assertNull(api.user)
        assertEquals("Invalid auth key.", api.lastError)
    }
}
