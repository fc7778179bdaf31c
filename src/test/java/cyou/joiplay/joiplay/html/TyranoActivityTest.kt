package cyou.joiplay.joiplay.html

import android.content.Context
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import cyou.joiplay.commons.models.Game
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TyranoActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app: Context = RuntimeEnvironment.getApplication()

    /**
     * Runs start with the default multi-line index and returns the activity.
     */
    private fun launch(settings: String) = start(settings).get()

    /**
     * Call this once per test: TemporaryFolder.newFolder throws if a "tyrano" folder already
     * exists. The game and the settings are passed as JSON string extras on an intent set to the
     * app's own package, and setup() runs the activity through its start-up lifecycle.
     */
    private fun start(settings: String, index: String = "<html>\n<head>\n<title>t</title>\n</head>\n<body></body>\n</html>\n"): ActivityController<TyranoActivity> {
        val folder = tmp.newFolder("tyrano")
        File(folder, "index.html").writeText(index)
        val game = Game(title = "T", id = "t1", folder = folder.absolutePath, type = "tyrano")
        val intent = Intent("cyou.joiplay.runtime.tyrano.run").setPackage(app.packageName)
            .putExtra("game", Json.encodeToString(Game.serializer(), game))
            .putExtra("settings", settings)
        return Robolectric.buildActivity(TyranoActivity::class.java, intent).setup()
    }

    /**
     * Polls for up to 10 seconds. Each 20 ms pass idles the main looper so that work posted back
     * from background threads can run and change the state being checked.
     */
    private fun idleUntil(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun afterCachingThePageIsLoadedWithThePlayerScript() {
        val activity = launch("{}")
        // Right after setup, only the caching page is loaded. The game page comes later.
        assertEquals("file:///android_asset/caching.html", shadowOf(activity.webview).lastLoadedUrl)
        idleUntil { shadowOf(activity.webview).lastLoadDataWithBaseURL != null }
        val page = shadowOf(activity.webview).lastLoadDataWithBaseURL
        assertEquals("http://127.0.0.1:4263/", page.baseUrl)
        // In the default index, "</head>" sits on its own line, so the script tag is expected on
        // the line just before it.
        assertTrue(page.data.contains("<script type='text/javascript' src='file:///android_asset/tyrano_player.js'></script>\n</head>"))
    }

    @Test
    fun aOneLineHeadKeepsItsMarkupBesideThePlayerScript() {
        val activity = start("{}", "<html><head><title>t</title></head><body></body></html>").get()
        idleUntil { shadowOf(activity.webview).lastLoadDataWithBaseURL != null }
        // With the whole head on one line, the script tag must go directly after the title, and
        // the surrounding markup must be kept.
        assertTrue(shadowOf(activity.webview).lastLoadDataWithBaseURL.data.startsWith("<html><head><title>t</title><script"))
    }

    @Test
    fun aRecreatedPlayerServesTheGameAgain() {
        // recreate() builds a new activity instance, which must install its own
        // TyranoWebViewClient and load the page again.
        val activity = start("{}").recreate().get()
        assertTrue(shadowOf(activity.webview).webViewClient is TyranoWebViewClient)
        idleUntil { shadowOf(activity.webview).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(activity.webview).lastLoadDataWithBaseURL.data.contains("tyrano_player.js"))
    }

    @Test
    fun theNodeWrapperOptionLoadsTheIndexFromTheLocalAddress() {
        // The settings JSON wraps the flag in a typed {"boolean":...} object under the "html"
        // section.
        val activity = launch("""{"html":{"allowExternalModules":{"boolean":true}}}""")
        // Waits until something other than caching.html has been loaded.
        idleUntil { shadowOf(activity.webview).lastLoadedUrl != "file:///android_asset/caching.html" }
        assertEquals("http://127.0.0.1:4263/index.html", shadowOf(activity.webview).lastLoadedUrl)
        // In this mode the user agent also gains a "TyranoElectron" suffix.
        assertTrue(activity.webview.settings.userAgentString.endsWith("TyranoElectron"))
    }

    @Test
    fun backAsksAndQuitsThroughQuitHtml() {
        val activity = launch("{}")
        // Back press shows a confirmation dialog. Idling the looper lets it appear before
        // ShadowDialog is queried.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        // Confirming does not finish the activity directly. It only loads quit.html.
        assertEquals("file:///android_asset/quit.html", shadowOf(activity.webview).lastLoadedUrl)
        // Calls quit through an HtmlGameFiles bound to the same activity and game, with a null
        // last argument, and expects this to end the activity.
        HtmlGameFiles(activity, File(activity.game.folder), activity.game, null).quit()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
