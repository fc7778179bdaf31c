/*
 * Drives InstallerActivity under Robolectric with .jgp packages built on the fly in the app's
 * cache dir, each opened through an ACTION_VIEW intent on its file URI. Reading the package runs
 * in the background, so every test polls with waitFor until the install button shows, or until the
 * message or the cancel button marks a result. It then clicks install and checks the extracted
 * folder, JoiPlay.gameMap and configuration/games.json. The cases cover a plain install, a missing
 * manifest, an update of a known id, a file that is no zip, paths that climb out of the games
 * folder, and the manifest's routing of .jgp files.
 */
package cyou.joiplay.joiplay.tools

import android.content.Intent
import android.net.Uri
import android.view.View
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.installer.InstallerActivity
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class InstallerActivityTest : ToolsTestBase() {

    /**
     * Builds a zip4j archive named <name>.jgp that always holds www/js/main.js. It adds
     * manifest.json only when manifest is non-null, and one entry at the path extra, with content
     * x, when extra is given. A null manifest yields a package with no manifest at all.
     */
    private fun jgp(name: String, manifest: String?, extra: String? = null): File {
        val dir = File(app.cacheDir, "src-$name").apply { mkdirs() }
        val zip = ZipFile(File(app.cacheDir, "$name.jgp"))
        fun add(entry: String, text: String) {
            // Source files live flat in src-<name>, with slashes turned to underscores, so an
            // entry path such as ../../escaped.txt never creates or reaches folders on disk;
            // fileNameInZip restores the real entry path inside the archive.
            val f = File(dir, entry.replace('/', '_')).apply { writeText(text) }
            zip.addFile(f, ZipParameters().apply { fileNameInZip = entry })
        }
        manifest?.let { add("manifest.json", it) }
        add("www/js/main.js", "console.log(1)")
        extra?.let { add(it, "x") }
        return zip.file
    }

    /**
     * Only the id varies, so each test controls where games/<id> lands, while title Test Game and
     * version 1.2 are what the screen must show.
     */
    private fun manifest(id: String) =
        """{"id":"$id","name":"Test Game","version":"1.2","description":"A game","icon":"icon.png","executable":"index.html","type":"rpgmmv"}"""

    /**
     * setup() takes the activity through create, start and resume, so the background read of the
     * package has begun when the activity is returned.
     */
    private fun open(file: File) = Robolectric.buildActivity(
        InstallerActivity::class.java,
        Intent(Intent.ACTION_VIEW).setData(Uri.fromFile(file))
    ).setup().get()

    @Test
    fun installsPackageIntoGamesFolderAndLibrary() {
        val a = open(jgp("ok", manifest("g1")))
        waitFor("package read") { a.installButton.visibility == View.VISIBLE }
        assertEquals("Test Game", a.findViewById<android.widget.TextView>(R.id.jgpTitle)!!.text.toString())
        assertEquals("1.2", a.findViewById<android.widget.TextView>(R.id.jgpVersion)!!.text.toString())

        a.installButton.performClick()
        val done = a.getString(R.string.installSuccessful, "Test Game")
        waitFor("install") { a.messageTextView.text.toString() == done }
        val folder = File(a.filesDir, "games/g1")
        assertTrue(File(folder, "www/js/main.js").isFile)
        // The game is registered under its manifest id, with the absolute games/g1 path as its
        // folder, and the list is also written to games.json.
        val game = cyou.joiplay.joiplay.JoiPlay.gameMap!!.map["g1"]!!
        assertEquals(folder.absolutePath, game.folder)
        assertTrue(File(app.filesDir, "configuration/games.json").readText().contains("\"g1\""))
    }

    @Test
    fun packageWithoutManifestShowsManifestError() {
        val a = open(jgp("nomanifest", null))
        val msg = a.getString(R.string.install_error_manifest_file_wasnt_found)
        waitFor("error") { a.messageTextView.text.toString() == msg }
        assertEquals(View.VISIBLE, a.cancelButton.visibility)
        assertEquals(View.INVISIBLE, a.installButton.visibility)
    }

    @Test
    fun knownIdOffersUpdateAndReplacesTheEntry() {
        // Seeds the list with g2 before opening, titled g2 by the game helper, so the installer
        // meets a known id and labels its button Update.
        cyou.joiplay.joiplay.JoiPlay.gameMap!!.map["g2"] = game("g2", File(app.filesDir, "games/g2"))
        val a = open(jgp("dup", manifest("g2")))
        waitFor("package read") { a.installButton.visibility == View.VISIBLE }
        assertEquals(a.getString(R.string.update), a.installButton.text.toString())
        assertEquals(a.getString(R.string.duplicateGame, "Test Game"), a.messageTextView.text.toString())
        a.installButton.performClick()
        waitFor("install") { a.messageTextView.text.toString() == a.getString(R.string.installSuccessful, "Test Game") }
        // Still one entry, now titled Test Game: the update replaced the g2 entry rather than
        // adding a second one.
        assertEquals(1, cyou.joiplay.joiplay.JoiPlay.gameMap!!.map.size)
        assertEquals("Test Game", cyou.joiplay.joiplay.JoiPlay.gameMap!!.map["g2"]!!.title)
    }

    @Test
    fun fileThatIsNoZipShowsInvalidPackage() {
        val f = File(app.cacheDir, "broken.jgp").apply { writeText("not a zip") }
        val a = open(f)
        val msg = a.getString(R.string.install_error_invalid_jgp_format)
        waitFor("error") { a.messageTextView.text.toString() == msg }
    }

    @Test
    fun idLeavingTheGamesFolderIsRefused() {
        // The id ../evil would put games/../evil at filesDir/evil. The package still reads, so the
        // install button shows; the refusal comes only after the click, with the invalid format
        // message, and nothing is written or registered.
        val a = open(jgp("evil", manifest("../evil")))
        waitFor("package read") { a.installButton.visibility == View.VISIBLE }
        a.installButton.performClick()
        val msg = a.getString(R.string.install_error_invalid_jgp_format)
        waitFor("error") { a.messageTextView.text.toString() == msg }
        assertTrue(!File(a.filesDir, "evil").exists())
        assertTrue(cyou.joiplay.joiplay.JoiPlay.gameMap!!.map.isEmpty())
    }

    @Test
    fun entryLeavingTheGameFolderStopsTheInstall() {
        // Under games/g3 the extra entry ../../escaped.txt resolves to filesDir/escaped.txt,
        // outside the game folder.
        val a = open(jgp("slip", manifest("g3"), extra = "../../escaped.txt"))
        waitFor("package read") { a.installButton.visibility == View.VISIBLE }
        a.installButton.performClick()
        // Entries extract in parallel, so progress of other entries may still reach the message;
        // the cancel button is the failure's mark.
        waitFor("failure shown") { a.cancelButton.visibility == View.VISIBLE }
        assertTrue(!File(a.filesDir, "escaped.txt").exists())
        assertTrue(cyou.joiplay.joiplay.JoiPlay.gameMap!!.map.isEmpty())
    }

    @Test
    fun jgpOpenedWithTheAppReachesTheInstaller() {
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/Download/game.jgp"), "application/octet-stream")
        // Asks the package manager which activities take a view intent for a .jgp file typed
        // application/octet-stream; the list of their names serves as the assertion's failure
        // message.
        val found = app.packageManager.queryIntentActivities(view, 0).map { it.activityInfo.name }
        assertTrue(found.toString(), InstallerActivity::class.java.name in found)
    }
}
