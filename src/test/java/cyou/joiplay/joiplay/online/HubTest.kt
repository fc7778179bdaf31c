/*
 * Exercises the hub entry points against the StandInServer. These are joihub verify links opened
 * in JoiHubActivity, a browsable https hub link resolved through the package manager, and the
 * HubActivity WebView intercepting its own verify link. Before each test, setUp fixes the
 * ANDROID_ID and registers the player account through CatalogAPI, so every test starts with one
 * registered account whose verifyToken the server holds. Outcomes are read from the server's
 * account and device records, not from the app's storage.
 */
package cyou.joiplay.joiplay.online

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.JoiHubActivity
import cyou.joiplay.joiplay.activities.StartScreens
import cyou.joiplay.joiplay.hub.HubActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class HubTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startServer()
        // Fixed before the CatalogAPI call below, so every test runs with the same device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708")
        CatalogAPI(RuntimeEnvironment.getApplication()).register("player", "secret1", "player@example.org")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Builds the joihub link the app treats as account verification. The token goes into the query
     * unencoded, so it must already be URL-safe.
     */
    private fun verifyLink(token: String) = Uri.parse("joihub://hub.example/?action=verify&token=$token")

    @Test
    fun verifyLinkVerifiesTheAccount() {
        val token = server.account("player")!!.verifyToken
        val controller = Robolectric.buildActivity(JoiHubActivity::class.java, Intent(Intent.ACTION_VIEW, verifyLink(token))).setup()
        val info = controller.get().findViewById<TextView>(R.id.topCredit)!!
        // JoiHubActivity reports the result in topCredit; waitFor keeps pumping the main looper
        // until the text arrives.
        waitFor { info.text == "Account is verified." }
        assertTrue(server.account("player")!!.verified)
    }

    @Test
    fun verifyLinkWithAnUnknownTokenReportsTheFailure() {
        // 0000 is not a token the server issued, so verification must fail and the account must
        // stay unverified.
        val controller = Robolectric.buildActivity(JoiHubActivity::class.java, Intent(Intent.ACTION_VIEW, verifyLink("0000"))).setup()
        val info = controller.get().findViewById<TextView>(R.id.topCredit)!!
        waitFor { info.text == "Could not verify the account. Please try again later." }
        assertTrue(!server.account("player")!!.verified)
    }

    @Test
    fun aHubLinkOpenedOnTheDeviceStartsTheHubScreen() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://hub.example/app/games.html?id=101")).addCategory(Intent.CATEGORY_BROWSABLE)
        // Resolves whichever activity claims the browsable https link through the manifest's
        // intent filters, instead of naming HubActivity.
        val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)!!.activityInfo
        // The cast fails the test if the link routes anywhere other than HubActivity.
        val hub = StartScreens.start(link.setClassName(target.packageName, target.name)).get() as HubActivity
        // The link's host is not loaded. The page path is loaded from the configured server's
        // baseUrl, and the id query is absent from the loaded URL.
        assertEquals("${server.baseUrl}/app/games.html", shadowOf(hub.hubWebView).lastLoadedUrl)
    }

    @Test
    fun hubShowsGamesPageAndItsVerifyLinkRegistersTheDevice() {
        val activity = Robolectric.buildActivity(HubActivity::class.java).setup().get()
        assertEquals("${server.baseUrl}/app/games.html", shadowOf(activity.hubWebView).lastLoadedUrl)

        val link = verifyLink(server.account("player")!!.verifyToken).toString()
        // The hub's own links are kept in the page; its verify link is handled by the app.
        assertTrue(activity.hubWebView.webViewClient.shouldOverrideUrlLoading(activity.hubWebView, link))
        // The app shows a MaterialDialog for the link; pressing its positive button is what leads
        // to the device record.
        waitFor { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        waitFor { server.devices().isNotEmpty() }
        // The only device record must belong to the registered player. The user field is read
        // through its string form and compared as an int.
        assertEquals(server.account("player")!!.id, server.devices().single()["user"].toString().toInt())
    }
}
