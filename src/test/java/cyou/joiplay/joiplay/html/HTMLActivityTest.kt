/*
 * Tests the web-game activity under Robolectric: runtime registration, loading the game page,
 * console logging, audio control, downloads, blob saving, file inputs and per-game configuration.
 * launch builds an intent with the type's run action, the game encoded as JSON and a settings
 * string, then takes HTMLActivity through setup. It keeps the controller so a test can pause the
 * activity later. Most checks read what the shadow WebView last loaded or evaluated, and idleUntil
 * polls for a page change that comes later.
 */
package cyou.joiplay.joiplay.html

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.customview.getCustomView
import android.webkit.ConsoleMessage
import org.robolectric.RuntimeEnvironment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.RuntimeDetector
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class HTMLActivityTest {
    /**
     * Each test gets a fresh temporary folder for its game folders, removed afterwards.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    private val app: Context = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<HTMLActivity>

    /**
     * The action is cyou.joiplay.runtime.<type>.run, pinned to this app's package so that this
     * app's activity receives it.
     */
    private fun launch(folder: File, type: String, settings: String = "{}"): HTMLActivity {
        val game = Game(title = "T", id = "g1", folder = folder.absolutePath, type = type)
        val intent = Intent("cyou.joiplay.runtime.$type.run").setPackage(app.packageName)
            .putExtra("game", Json.encodeToString(Game.serializer(), game))
            .putExtra("settings", settings)
        controller = Robolectric.buildActivity(HTMLActivity::class.java, intent).setup()
        return controller.get()
    }

    /**
     * Polls for up to ten seconds, idling the main looper every 20 ms. On timeout it returns
     * without failing, leaving the next assert to fail.
     */
    private fun idleUntil(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun theAppIsDetectedAsTheRuntimeOfTheWebTypesAndItsPlayersTakeTheirRunActions() {
        // single throws unless exactly one detected runtime is this app.
        val own = RuntimeDetector(app).listInstalledRuntimes().single { it.packageName == app.packageName }
        assertEquals(listOf("rpgmmv", "rpgmmz", "html", "construct", "twine", "electron", "tyrano"), own.supportedTypes)
        // Resolves the same action pattern that launch uses and reads the name of the activity
        // class that answers it.
        fun target(type: String) = app.packageManager.resolveActivity(Intent("cyou.joiplay.runtime.$type.run").setPackage(app.packageName), 0)!!.activityInfo.name
        assertEquals(HTMLActivity::class.java.name, target("rpgmmz"))
        assertEquals(TyranoActivity::class.java.name, target("tyrano"))
    }

    @Test
    fun anMvGameLoadsItsIndexAtTheLocalAddressOnceItsFolderIsIndexed() {
        val folder = tmp.newFolder("mv")
        File(folder, "index.html").writeText("<html><head></head><body></body></html>")
        val activity = launch(folder, "rpgmmv")
        // caching.html is shown first, so the check waits until some other URL has loaded.
        idleUntil { shadowOf(activity.webview).lastLoadedUrl != "file:///android_asset/caching.html" }
        // The game's index.html is served from the local address on port 4263 rather than loaded
        // as a file URL.
        assertEquals("http://127.0.0.1:4263/index.html", shadowOf(activity.webview).lastLoadedUrl)
        assertTrue(activity.fileResponseFactory.fileIndex.isNotEmpty())
    }

    @Test
    fun consoleOutputGoesToTheGamesLogOnlyWhenLoggingIsOn() {
        val message = ConsoleMessage("hello", "index.html", 3, ConsoleMessage.MessageLevel.LOG)
        val quiet = launch(tmp.newFolder("quiet"), "html")
        shadowOf(quiet.webview).webChromeClient!!.onConsoleMessage(message)
        // With logging off the log file may not exist, so a missing file counts as empty text.
        assertFalse(quiet.logfile.takeIf { it.exists() }?.readText().orEmpty().contains("hello"))
        File(Environment.getExternalStorageDirectory(), "JoiPlay/games/g1").mkdirs()
        // A configuration.json for game id g1 under JoiPlay/games turns logging on for the second
        // launch.
        File(Environment.getExternalStorageDirectory(), "JoiPlay/games/g1/configuration.json").writeText("""{"loggingEnabled": true}""")
        val activity = launch(tmp.newFolder("html"), "html")
        shadowOf(activity.webview).webChromeClient!!.onConsoleMessage(message)
        assertTrue(activity.logfile.readText().contains("hello from index.html line 3"))
    }

    @Test
    fun muteAndPauseReachTheGamesAudio() {
        val activity = launch(tmp.newFolder("mz"), "rpgmmz")
        HtmlActivityCallbacks(activity).setVolume(false)
        // Muting sets both the WebAudio and Video volumes to 0, inside a try/catch so the script
        // raises no error if those objects are absent.
        assertEquals("try { WebAudio.setMasterVolume(0.0); Video.setVolume(0.0); } catch(e) { }", shadowOf(activity.webview).lastEvaluatedJavascript)
        controller.pause()
        // Pausing the activity suspends the WebAudio context.
        assertEquals("try { WebAudio._context.suspend(); } catch(e) { }", shadowOf(activity.webview).lastEvaluatedJavascript)
    }

    @Test
    fun downloadsGoToTheDownloadManagerAndBlobsToNwjsApi() {
        val activity = launch(tmp.newFolder("html"), "html")
        val listener = HtmlDownloadListener(activity)
        // An ordinary http URL goes to the system DownloadManager as one request.
        listener.onDownloadStart("http://localhost/files/game.zip", null, null, "application/zip", 10)
        val dm = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        assertEquals(1, shadowOf(dm).requestCount)
        listener.onDownloadStart("blob:http://127.0.0.1:4263/1234", null, null, null, 0)
        // A blob URL goes to script instead, which passes the data to NWJSApi.saveBlob. With no
        // name given, the name shows as 'undefined'.
        assertTrue(shadowOf(activity.webview).lastEvaluatedJavascript.contains("NWJSApi.saveBlob(base64data, 'undefined')"))
    }

    @Test
    fun aBlobIsSavedIntoTheGamesSaveFolderUnderTheChosenName() {
        val folder = tmp.newFolder("mv")
        val activity = launch(folder, "rpgmmv")
        val files = HtmlGameFiles(activity, folder, activity.game, null)
        // The check below expects this data URL's payload to be written out as "hello".
        files.saveBlob("data:text/plain;base64,aGVsbG8=", "notes.txt")
        shadowOf(Looper.getMainLooper()).idle()
        // Saving waits for the user to confirm in a dialog. The positive button writes into the
        // game's save folder.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals("hello", File(folder, "save/notes.txt").readText())
        // A path outside the game folder, elsewhere.txt in its parent, is refused: writeFileSync
        // returns false.
        assertTrue(!files.writeFileSync(folder.parentFile!!.absolutePath + "/elsewhere.txt", "x"))
    }

    @Test
    fun aFileInputGetsTheFileChosenInTheDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = launch(tmp.newFolder("html"), "html")
        val picked = tmp.newFile("picture.png")
        var chosen: Array<Uri>? = null
        // The callback given as the file-path callback records the URIs handed back.
        shadowOf(activity.webview).webChromeClient!!.onShowFileChooser(activity.webview, { chosen = it }, null)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val adapter = dialog.getCustomView().findViewById<RecyclerView>(com.afollestad.materialdialogs.files.R.id.list)!!.adapter!!
        // The chooser adapter's setSelectedFile is called by reflection, selecting the file
        // without browsing to it.
        adapter.javaClass.getMethod("setSelectedFile", File::class.java).invoke(adapter, picked)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(listOf(Uri.fromFile(picked)), chosen!!.toList())
    }

    @Test
    fun theGamesConfigurationFileOverridesTheLaunchSettings() {
        val config = File(Environment.getExternalStorageDirectory(), "JoiPlay/games/g1/configuration.json")
        config.parentFile!!.mkdirs()
        // The per-game configuration turns cheats off and logging on.
        config.writeText("""{"cheats": false, "loggingEnabled": true}""")
        // The launch settings turn cheats on in the app section, so the check shows the
        // configuration file wins.
        val activity = launch(tmp.newFolder("mv"), "rpgmmv", """{"app":{"cheats":{"boolean":true}}}""")
        assertTrue(!activity.config.cheats && activity.loggingEnabled)
        // With cheats off, the file response factory leaves the cheat menu disabled.
        assertTrue(!activity.fileResponseFactory.cheatMenuEnabled)
    }

    @Test
    fun anUnpackedElectronGamePlaysFromResourcesApp() {
        val folder = tmp.newFolder("electron")
        // An electron game whose app is unpacked under resources/app.
        File(folder, "resources/app").mkdirs()
        File(folder, "resources/app/index.html").writeText("<html><head></head><body></body></html>")
        val activity = launch(folder, "electron")
        idleUntil { shadowOf(activity.webview).lastLoadedUrl != "file:///android_asset/caching.html" }
        // That folder, not the game root, becomes the served folder, while the URL path stays
        // /index.html.
        assertEquals(File(folder, "resources/app").absolutePath, activity.fileResponseFactory.folder)
        assertEquals("http://127.0.0.1:4263/index.html", shadowOf(activity.webview).lastLoadedUrl)
    }
}
