package cyou.joiplay.joiplay.fragments

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.GlobalStore
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.adapters.DialogOptionsCallback
import cyou.joiplay.joiplay.activities.StartScreens
import cyou.joiplay.joiplay.installer.InstallerActivity
import cyou.joiplay.joiplay.joidec.JoiDec
import cyou.joiplay.joiplay.models.GameMapLoader
import cyou.joiplay.joiplay.models.SettingsFactory
import cyou.joiplay.joiplay.online.waitFor
import cyou.joiplay.joiplay.utilities.LauncherUtils
import kotlinx.coroutines.runBlocking
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import standin.StandInServer

/** The game library's add and import jobs, started from the main screen's menu. */
@RunWith(RobolectricTestRunner::class)
class LibraryAddTest {
    private lateinit var server: StandInServer
    /**
     * Kept so that a test can send a new intent to the running activity, as the open-with test
     * does.
     */
    private lateinit var controller: org.robolectric.android.controller.ActivityController<MainActivity>
    private lateinit var main: MainActivity
    private lateinit var dir: File
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshState() {
        server = StartScreens.freshStateWithServer()
        JoiDec.init()
        // The app is in the foreground (its dialogs show only then); Robolectric runs no
        // process-lifecycle provider to report it.
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // The user granted the read permission the storage prompt requests (the choosers check it).
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // A new temp folder per test holds the game folders and archives the choosers are pointed
        // at.
        dir = Files.createTempDirectory("library").toFile()
        // The host's storage: 4 GB free on the data partition the space checks read.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000)
        // Opened after storage, permission and lifecycle are set, so the activity starts under
        // those conditions.
        main = openMain()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Also used to restart the screen inside a test; the caller must reassign main with the
     * result.
     */
    private fun openMain(): MainActivity {
        StartScreens.ensureWorkManager()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        StartScreens.settle()
        return controller.get()
    }

    /**
     * Looked up again on every access, so it follows main after the screen is reopened.
     */
    private val launcher get() = MainActivity.findTopFragment(main.supportFragmentManager) as LauncherFragment

    private fun menu(id: Int) {
        // Goes through the activity's own item handler with the toolbar's real menu item, then
        // settles the work it queued.
        main.onOptionsItemSelected(main.toolbar!!.menu.findItem(id))
        StartScreens.settle()
    }

    /**
     * Always the most recently shown dialog, so each helper acts on whatever the last step opened.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    /**
     * Defaults to the positive button, which is Next or Yes in the flows below.
     */
    private fun press(which: WhichButton = WhichButton.POSITIVE) {
        dialog().getActionButton(which).performClick()
        StartScreens.settle()
    }

    private fun choose(file: File) = LibraryScreens.chooseFile(file)

    /** The chooser the menu opens starts at the "defFolder" setting. */
    private fun startChoosersIn(folder: File) {
        GlobalStore.getSettings().app["defFolder"] = primitiveDataOf(folder.absolutePath)
    }

    /** The texts of the latest dialog. */
    private fun texts(): List<String> {
        val found = mutableListOf<String>()
        // Walks the whole window tree depth first and collects every TextView's text, including
        // titles, messages, fields and buttons.
        fun walk(v: android.view.View) {
            if (v is TextView) found.add(v.text.toString())
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(dialog().window!!.decorView)
        return found
    }

    /**
     * Builds the zip in memory; entries keep their given order and paths, with folders only
     * implied by the paths.
     */
    private fun zipBytes(vararg entries: Pair<String, ByteArray>): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            entries.forEach { (path, data) -> zip.putNextEntry(ZipEntry(path)); zip.write(data); zip.closeEntry() }
        }
        return out.toByteArray()
    }

    /**
     * Reads the settings back through SettingsFactory.load() rather than the in-memory copy, so
     * the checks see what was written.
     */
    private fun savedSettings() = SettingsFactory.load().app

    @Test
    fun layoutModesAndAnimationsAreSavedAndComeBackOnTheNextStart() {
        // The list mode leaves the layout manager non-grid; the large grid mode switches it to a
        // GridLayoutManager.
        menu(R.id.list_list)
        assertFalse(launcher.gListView.layoutManager is GridLayoutManager)
        menu(R.id.list_grid_large)
        assertTrue(launcher.gListView.layoutManager is GridLayoutManager)
        // Selecting turnOnBGM is what turns off animateNewItems, as the next assertion checks.
        menu(R.id.turnOnBGM)
        assertFalse(launcher.adapter.animateNewItems)
        // The saved layoutMode is "GridLarge" and layoutAnimations is false. The reader defaults
        // are picked so that a missing value fails the wait.
        waitFor { PrimitiveDataReader.getString(savedSettings(), "layoutMode", "") == "GridLarge" &&
            !PrimitiveDataReader.getBoolean("layoutAnimations", savedSettings(), true) }

        // Clears JoiPlay.settings before reopening, so the new screen starts from what was saved.
        JoiPlay.settings = null
        main = openMain()
        assertEquals(LauncherFragment.LayoutMode.GridLarge, launcher.adapter.layoutMode)
        assertFalse(launcher.adapter.animateNewItems)
        // Runs the menu preparation by hand so the item's checked state is refreshed before it is
        // read.
        main.onPrepareOptionsMenu(main.toolbar!!.menu)
        assertTrue(main.toolbar!!.menu.findItem(R.id.turnOnBGM).isChecked)
    }

    @Test
    fun addingAPackedExecutableUnpacksItAddsTheGameAndOffersTheRgssExtraction() {
        val game = File(dir, "Packed Quest").apply { mkdirs() }
        // An executable with the game's files appended as a zip, the title in Game.ini beside it.
        File(game, "Game.exe").writeBytes("MZ stub".toByteArray() + zipBytes("Game.rgssad" to "RGSSAD\u0000\u0001".toByteArray()))
        File(game, "Game.ini").writeText("[Game]\nTitle=Packed Quest XP\n")
        startChoosersIn(game)

        menu(R.id.game_add)
        // Accepts the first dialog the add menu shows, which leads on to the file chooser.
        press()
        choose(File(game, "Game.exe"))
        val title = dialog().getCustomView().findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.gameTitle)
        // The title comes from Title= in Game.ini, not from the folder name "Packed Quest".
        assertEquals("Packed Quest XP", title.editText!!.text.toString())
        press() // the entry dialog's Next
        press() // the version dialog's Next
        press() // the icon dialog's Next
        waitFor { GameMapLoader.INSTANCE.load().map.values.any { it.title == "Packed Quest XP" } }

        val added = GameMapLoader.INSTANCE.load().map.values.single { it.title == "Packed Quest XP" }
        // The engine type is detected as "rpgmxp", and the folder is the executable's own folder.
        assertEquals("rpgmxp", added.type)
        assertEquals(game.absolutePath, added.folder)
        // The archive appended to the executable was unpacked beside it.
        assertTrue(File(game, "Game.rgssad").exists())
        waitFor { launcher.games.any { it.title == "Packed Quest XP" } }
        // The RGSS archive's extraction is offered; Yes starts it.
        waitFor { app.getString(R.string.converting_font) in texts() }
        press()
        waitFor { app.getString(R.string.native_rgssa_extracted) in texts() }
    }

    /** Picks the executable of a new MZ game folder in the add flow; the entry dialog's title field. */
    private fun addMzGame(name: String): AutoCompleteTextView {
        val game = File(dir, name).apply { mkdirs() }
        File(game, "js").mkdirs(); File(game, "js/rmmz_core.js").writeText("")
        File(game, "Game.exe").writeText("MZ")
        startChoosersIn(game)
        menu(R.id.game_add)
        press()
        choose(File(game, "Game.exe"))
        // Returns the entry dialog's title field cast to AutoCompleteTextView, so tests can read
        // its suggestions.
        return dialog().getCustomView().findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.gameTitle)
            .editText as AutoCompleteTextView
    }

    @Test
    fun typingATitleSuggestsCatalogGamesAndThePickedOneIsAddedWithItsCatalogIdAndVersion() {
        server.addGame(StandInServer.Game("301", "Moon Quest", "1.4", "Dev M"))
        server.addGame(StandInServer.Game("302", "Sun Tale", "2.0", "Dev S"))
        // Waits for the game database update to finish, so both catalog games are present before
        // the dialog opens.
        runBlocking { LauncherUtils.updateGameDb(app).join() }

        val field = addMzGame("mq")
        waitFor { field.adapter?.count == 2 } // the catalog's games, loaded when the dialog opened
        // Matching ignores case, so "moo" leaves only "Moon Quest" and drops "Sun Tale".
        field.setText("moo")
        waitFor { field.adapter.count == 1 }
        // Inflates the suggestion row directly to inspect it; its note line shows the catalog
        // game's developer.
        val row = field.adapter.getView(0, null, android.widget.FrameLayout(main))
        assertEquals("Dev M", row.findViewById<TextView>(R.id.list_item_file_note).text.toString())
        row.performClick()
        assertEquals("Moon Quest", field.text.toString())
        press() // the entry dialog's Next
        assertTrue("1.4" in texts()) // the version dialog holds the catalog's version
        press()
        press() // the icon dialog's Next
        waitFor { GameMapLoader.INSTANCE.load().map.values.any { it.title == "Moon Quest" } }

        // The game is stored under the catalog id "301", with the catalog's version.
        val added = GameMapLoader.INSTANCE.load().map.getValue("301")
        assertEquals("1.4", added.version)
        assertEquals("rpgmmz", added.type)
    }

    @Test
    fun theEntryDialogKeepsAnEmptyTitleAndTheVersionTypedNextIsSaved() {
        val field = addMzGame("Dawn")
        field.setText("")
        // With an empty title, Next does not advance and the same title field stays attached.
        press()
        assertTrue(dialog().isShowing && field.isAttachedToWindow) // still the entry dialog
        field.setText("Dawn II")
        press()
        // The version dialog's text_field; whatever is typed there becomes the saved version.
        dialog().getCustomView().findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.text_field)
            .editText!!.setText("0.9b")
        // Then the version dialog's Next, followed by the icon dialog's Next.
        press()
        press()
        waitFor { GameMapLoader.INSTANCE.load().map.values.any { it.title == "Dawn II" } }

        assertEquals("0.9b", GameMapLoader.INSTANCE.load().map.values.single { it.title == "Dawn II" }.version)
    }

    @Test
    fun tappingTheIconInTheIconDialogPicksAnotherImageForTheGame() {
        addMzGame("Ember")
        val cover = File(dir, "Ember/cover.png").apply { writeText("PNG") }
        press() // the entry dialog's Next
        press() // the version dialog's Next
        // Tapping the avatar opens the file chooser, and choosing the image sets the pending
        // entry's icon to that path.
        dialog().getCustomView().findViewById<android.view.View>(R.id.game_avatar).performClick()
        choose(cover)

        assertEquals(cover.path, (MainActivity.findTopFragment(main.supportFragmentManager) as LauncherFragment).gameEntry.icon)
        assertTrue(dialog().isShowing && dialog().getCustomView().findViewById<android.view.View>(R.id.gameTitle) != null) // back at the entry
    }

    @Test
    fun importingAnArchiveExtractsTheDetectedGameAndAddsItAfterTheEntryDialog() {
        // A manual's HTML page (a weak engine signature) beside the MV game (a strong one): the
        // game's own folder in the archive becomes the game folder.
        val archive = File(dir, "Forest.zip").apply {
            writeBytes(zipBytes("Pack/extras/manual.html" to ByteArray(1), "Pack/Forest/Start.exe" to ByteArray(1),
                "Pack/Forest/www/js/rpg_core.js" to ByteArray(1),
                "Pack/Forest/www/data/System.json" to "{\"gameTitle\":\"Forest Tale\"}".toByteArray()))
        }
        startChoosersIn(dir)

        menu(R.id.game_import)
        choose(archive)
        // Detection and extraction run in the background, so the test waits until a dialog shows
        // the title read from System.json.
        waitFor { ShadowDialog.getLatestDialog() != null && "Forest Tale" in texts() }
        // Presses Next on the entry, version and icon dialogs in turn.
        press(); press(); press()
        waitFor { GameMapLoader.INSTANCE.load().map.values.any { it.title == "Forest Tale" } }

        val added = GameMapLoader.INSTANCE.load().map.values.single { it.title == "Forest Tale" }
        assertEquals("rpgmmv", added.type)
        // Pack/Forest's contents sit directly in the game folder, so Start.exe and www/ are at its
        // root.
        assertTrue(File(added.folder, "Start.exe").exists())
        assertTrue(File(added.folder, "www/js/rpg_core.js").exists())
    }

    @Test
    fun anArchiveWithoutAnEngineIsRefusedBeforeAnythingIsExtracted() {
        val archive = File(dir, "Notes.zip").apply { writeBytes(zipBytes("Notes/readme.txt" to "hi".toByteArray())) }
        startChoosersIn(dir)

        menu(R.id.game_import)
        choose(archive)
        // The refusal message appears, and no games folder is created on external storage.
        waitFor { app.getString(R.string.game_not_recognized) in texts() }
        assertFalse(File(Environment.getExternalStorageDirectory(), "JoiPlay/games").exists())
    }

    @Test
    fun importingPackagedGamesAddsTheRgaGameWithItsFiles() {
        val rga = File(dir, "Night.rga").apply {
            // game.cfg gives the id, title, type, executable and icon as key=value lines; the rest
            // of the zip is the game's files.
            writeBytes(zipBytes("game.cfg" to "id=night\ntitle=Night Walk\ntype=rpgmmv\nexecFile=Game.exe\nicon=icon.png".toByteArray(),
                "www/js/rpg_core.js" to "core".toByteArray()))
        }
        startChoosersIn(dir)

        menu(R.id.game_import_bulk)
        choose(rga)
        waitFor { app.getString(R.string.launcher_toast_add_success) in texts() }

        // The game is keyed by the id from game.cfg, and the copied file keeps its contents.
        val added = JoiPlay.gameMap!!.map.getValue("night")
        assertEquals("Night Walk", added.title)
        assertEquals("core", File(added.folder, "www/js/rpg_core.js").readText())
        // The game map is saved by the worker the import schedules.
        waitFor { File(GlobalStore.getConfigurationDir(), "games.json").let { it.exists() && "Night Walk" in it.readText() } }
    }

    @Test
    fun aPickedGamePackageIsOpenedInTheInstallerAndACorruptedOneIsNot() {
        // Not a zip at all, so opening it must fail before any activity is started.
        val broken = File(dir, "Dusk.jgp").apply { writeText("not a zip") }
        val jgp = File(dir, "Dawn.jgp").apply { writeBytes(zipBytes("game.json" to "{}".toByteArray())) }
        startChoosersIn(dir)

        menu(R.id.game_import_folder)
        choose(broken)
        assertTrue("Corrupted archive" in texts())
        // No activity was started for the broken package.
        assertEquals(null, shadowOf(main).nextStartedActivity)
        menu(R.id.game_import_folder)
        choose(jgp)
        // The valid package is handed to InstallerActivity, with the picked file's URI as the
        // intent data.
        val started = StartScreens.awaitStartedIntent()
        assertEquals(InstallerActivity::class.java.name, started.component!!.className)
        assertEquals(Uri.fromFile(jgp), started.data)
    }

    @Test
    fun aGameOpenedWithTheAppIsAddedAfterTheEntryDialog() {
        val game = File(dir, "Lantern").apply { mkdirs() }
        File(game, "js").mkdirs(); File(game, "js/rmmz_core.js").writeText("")
        val exe = File(game, "Lantern.exe").apply { writeText("MZ") }

        // Delivers a VIEW intent for the executable to the running activity, as if the file had
        // been opened with the app.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.fromFile(exe)))
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && "Lantern" in texts() }
        // Presses Next on the entry, version and icon dialogs in turn.
        press(); press(); press()
        waitFor { GameMapLoader.INSTANCE.load().map.values.any { it.title == "Lantern" } }

        val added = GameMapLoader.INSTANCE.load().map.values.single { it.title == "Lantern" }
        assertEquals("rpgmmz", added.type)
        assertEquals(game.absolutePath, added.folder)
    }

    @Test
    fun aFolderPickedInTheTreePickerIsCopiedIntoTheLibrary() {
        val source = File(dir, "Harbor").apply { mkdirs() }
        File(source, "js").mkdirs(); File(source, "js/rpg_core.js").writeText("core")
        File(source, "Game.exe").writeText("MZ")
        // Must be set before the provider is queried; document ids resolve against root's parent,
        // so the id "Harbor" names this folder.
        TreeProvider.root = source
        Robolectric.setupContentProvider(TreeProvider::class.java, "test.tree")
        // Registered as a documents provider, as a documents app's is.
        val pm = shadowOf(app.packageManager)
        pm.addOrUpdateProvider(android.content.pm.ProviderInfo().apply {
            authority = "test.tree"; name = TreeProvider::class.java.name; packageName = app.packageName })
        pm.addIntentFilterForProvider(android.content.ComponentName(app, TreeProvider::class.java),
            android.content.IntentFilter(DocumentsContract.PROVIDER_INTERFACE))

        // Option 0 of the document importer's options callback opens the system tree picker, as
        // the next assertion checks.
        DialogOptionsCallback(JoiPlay.documentImporter, 0).invoke(MaterialDialog(main))
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        // Returns the picker's result as the tree URI for document "Harbor", which the app then
        // copies from.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().setData(DocumentsContract.buildTreeDocumentUri("test.tree", "Harbor")))
        waitFor { GameMapLoader.INSTANCE.load().map.values.any { it.title == "Harbor" } }

        val added = GameMapLoader.INSTANCE.load().map.values.single { it.title == "Harbor" }
        assertEquals("rpgmmv", added.type)
        // The file was copied into the library with its contents intact.
        assertEquals("core", File(added.folder, "js/rpg_core.js").readText())
    }
}

/** A documents app's tree (the documents under root's parent, by relative path), as the tree picker returns it. */
class TreeProvider : ContentProvider() {
    /**
     * Shared by all provider instances. It must be assigned before any query, or lateinit access
     * throws.
     */
    companion object { lateinit var root: File }

    /**
     * The document id is a path relative to root's parent; for example, "Harbor/js" resolves to
     * the js folder inside Harbor.
     */
    private fun file(uri: Uri) = File(root.parentFile, DocumentsContract.getDocumentId(uri))

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        val cursor = MatrixCursor(projection)
        // A URI ending in "children" lists the folder's entries, one row each; any other URI gives
        // one row for the document itself. Listing a file that is not a folder throws.
        val rows = if (uri.lastPathSegment == "children") file(uri).listFiles()!!.toList() else listOf(file(uri))
        rows.forEach { f ->
            cursor.addRow(projection!!.map {
                // Only the id, MIME type and display name columns are filled; any other requested
                // column gets null.
                when (it) {
                    Document.COLUMN_DOCUMENT_ID -> f.relativeTo(root.parentFile).path
                    // Folders get the directory MIME type, which lets the app recurse into them;
                    // everything else is a plain byte stream.
                    Document.COLUMN_MIME_TYPE -> if (f.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream"
                    Document.COLUMN_DISPLAY_NAME -> f.name
                    else -> null
                }
            })
        }
        return cursor
    }

    /**
     * Always opens read-only, whatever mode is asked for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
