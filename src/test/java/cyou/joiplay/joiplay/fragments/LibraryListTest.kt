package cyou.joiplay.joiplay.fragments

import android.Manifest
import android.graphics.Color
import android.os.Environment
import android.util.TypedValue
import androidx.appcompat.app.AppCompatActivity
import app.config.GlobalStore
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import cyou.joiplay.commons.models.Game
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.activities.StartScreens
import cyou.joiplay.joiplay.fragments.LibraryScreens.cardTitles
import cyou.joiplay.joiplay.fragments.LibraryScreens.chooseFile
import cyou.joiplay.joiplay.fragments.LibraryScreens.clickButton
import cyou.joiplay.joiplay.fragments.LibraryScreens.dialogTexts
import cyou.joiplay.joiplay.fragments.LibraryScreens.game
import cyou.joiplay.joiplay.fragments.LibraryScreens.latestDialog
import cyou.joiplay.joiplay.fragments.LibraryScreens.mainScreen
import cyou.joiplay.joiplay.fragments.LibraryScreens.pickMenuEntry
import cyou.joiplay.joiplay.fragments.LibraryScreens.waitFor
import cyou.joiplay.joiplay.models.GameMap
import cyou.joiplay.joiplay.models.GameMapLoader
import cyou.joiplay.joiplay.models.save
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import standin.StandInServer

/** What the user does in the library list and a card's menu reaches the cards and the saved games. */
@RunWith(RobolectricTestRunner::class)
class LibraryListTest {
    /**
     * Started fresh before every test and stopped after it, so no test shares a server with
     * another.
     */
    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each access builds the File again and creates the picked folder if it is
     * missing, and zips can be written into it at any point.
     */
    private val files get() = File(app.filesDir, "picked").apply { mkdirs() }

    @Before
    fun freshState() {
        server = StartScreens.freshStateWithServer()
        // Removes game folders left by earlier tests, so only the folders a test creates itself
        // are on disk.
        File(app.filesDir, "games").deleteRecursively()
        // The choosers start in the folder of the files made here.
        GlobalStore.getSettings().app["defFolder"] = primitiveDataOf(files.path)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The host's storage: 4 GB free on the data partition the import's space check reads.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Hands the toolbar item with this id to the activity as if it were tapped, then settles the
     * looper so any dialog or list change it starts is in place; a null toolbar throws here.
     */
    private fun menu(main: AppCompatActivity, id: Int) {
        main.onOptionsItemSelected((main as MainActivity).toolbar!!.menu.findItem(id))
        StartScreens.settle()
    }

    /**
     * Writes one zip entry per pair and returns the file itself, so a call can be passed straight
     * to the chooser.
     */
    private fun zip(file: File, vararg entries: Pair<String, ByteArray>) = file.apply {
        ZipOutputStream(outputStream()).use { zip ->
            entries.forEach { (path, data) -> zip.putNextEntry(ZipEntry(path)); zip.write(data); zip.closeEntry() }
        }
    }

    @Test
    fun theSavedSortOrdersTheCardsWhenTheLibraryOpens() {
        GlobalStore.getSettings().app["sort"] = primitiveDataOf("Title (Z-A)")
        // The games are saved in the order b, a, c, so with descending title order the cards must
        // come out as Cedar, Birch, Amber rather than in saved order.
        val main = mainScreen(game("b", "Birch", "renpy"), game("a", "Amber", "renpy"), game("c", "Cedar", "renpy"))

        waitFor { cardTitles(main) == listOf("Cedar", "Birch", "Amber") }
    }

    @Test
    fun theFallbackIconOfACardWithoutItsOwnIsTintedAVisibleColour() {
        val card = LibraryScreens.list(mainScreen(game("a", "Amber", "renpy"))).getChildAt(0)
        // Resolves a theme attribute by its id in the card's own context, following references to
        // the final value.
        val tint = TypedValue().also { card.context.theme.resolveAttribute(2130969954, it, true) }
        // An alpha of zero would mean a fully transparent tint, so the icon would not be seen.
        assertNotEquals(0, Color.alpha(tint.data))
    }

    @Test
    fun refreshDropsTheCardOfAGameWhoseFolderIsGone() {
        val gone = game("gone", "Gone Game", "renpy")
        val main = mainScreen(game("keep", "Keep Me", "renpy"), gone)
        // The folder is removed after the map is saved and the screen is open, so the saved entry
        // points at nothing until refresh checks it.
        File(gone.folder).deleteRecursively()
        menu(main, R.id.refresh)

        waitFor { cardTitles(main) == listOf("Keep Me") }
    }

    @Test
    fun anImportedPackageShowsItsCardAndASecondImportIsNotAddedAgain() {
        val main = mainScreen(game("keep", "Keep Me", "renpy"))
        // game.cfg gives the package's id, title and type as key=value lines; the second entry
        // stands for the game's own files.
        val rga = zip(File(files, "Night.rga"), "game.cfg" to "id=night\ntitle=Night Walk\ntype=rpgmmv".toByteArray(),
            "www/js/rpg_core.js" to "core".toByteArray())
        menu(main, R.id.game_import_bulk)
        chooseFile(rga)
        waitFor { app.getString(R.string.launcher_toast_add_success) in dialogTexts(latestDialog()) }
        waitFor { cardTitles(main).sorted() == listOf("Keep Me", "Night Walk") }
        // Closes the success dialog so that the next latestDialog call sees the second import's
        // result.
        clickButton(latestDialog(), WhichButton.POSITIVE)

        // The same package again carries the same id, night, so the import must warn instead of
        // adding a second card.
        menu(main, R.id.game_import_bulk)
        chooseFile(rga)
        waitFor { app.getString(R.string.launcher_toast_add_warning) in dialogTexts(latestDialog()) }
    }

    @Test
    fun anImportThatFailsSaysSoAndNotThatTheGameWasAdded() {
        val main = mainScreen()
        // With no game.cfg the import has nothing to read the game from, so it must end with the
        // failure text.
        val noGameCfg = zip(File(files, "Broken.rga"), "readme.txt" to "no game.cfg".toByteArray())
        menu(main, R.id.game_import_bulk)
        chooseFile(noGameCfg)
        waitFor { app.getString(R.string.launcher_toast_add_failure) in dialogTexts(latestDialog()) }

        // Gathers the texts of every MaterialDialog shown during the test, not just the last one,
        // so a success message shown before the failure would also be caught.
        val texts = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().flatMap { dialogTexts(it) }
        assertFalse(app.getString(R.string.launcher_toast_add_success) in texts)
    }

    @Test
    fun reloadGameShowsTheGamesSavedEntryOnItsCard() {
        val forest = game("forest", "Forest Tale", "rpgmmv")
        val main = mainScreen(forest)
        // The map on disk changes after the screen has loaded it, so the card still reads Forest
        // Tale until the reload entry reads the saved map again.
        GameMap(mutableMapOf("forest" to forest.copy(title = "Forest Tale DX"))).save()
        pickMenuEntry(main, 0, R.string.reloadGame)

        assertEquals(listOf("Forest Tale DX"), cardTitles(main))
        assertEquals("Forest Tale DX", GlobalStore.getGameMap().map.getValue("forest").title)
    }

    @Test
    fun aFlashProjectorIsSavedAndLaunchedAsItsUnpackedSwf() {
        val folder = File(files, "Rocket").apply { mkdirs() }
        // The uncompressed SWF signature, a version byte and 20 filler bytes.
        val swf = "FWS".toByteArray() + byteArrayOf(10) + ByteArray(20) { it.toByte() }
        // An 8-byte little-endian tail holding a fixed int and then the SWF's length, here 3 + 1 +
        // 20 = 24.
        val tail = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(0xFA123456.toInt()).putInt(swf.size).array()
        // The exe is a short stub followed by the SWF and the tail, so the SWF can only be cut out
        // by the length stored in the tail.
        val exe = File(folder, "Rocket.exe").apply { writeBytes("MZ stub".toByteArray() + swf + tail) }
        // Points the chooser at the Rocket folder so the exe is listed without navigating to it.
        GlobalStore.getSettings().app["defFolder"] = primitiveDataOf(folder.path)
        val main = mainScreen()
        // The first positive click answers the dialog that Add game shows before the file chooser.
        menu(main, R.id.game_add)
        clickButton(latestDialog(), WhichButton.POSITIVE)
        chooseFile(exe)
        repeat(3) { clickButton(latestDialog(), WhichButton.POSITIVE) } // entry, version and icon dialogs
        waitFor { GameMapLoader.INSTANCE.load().map.values.any { it.title == "Rocket" } }

        val swfPath = File(folder, "Rocket.swf").path
        val added = GameMapLoader.INSTANCE.load().map.values.single { it.title == "Rocket" }
        // The saved game has type flash and runs Rocket.swf, written beside the exe, not the exe
        // itself.
        assertEquals("flash" to swfPath, added.type to added.execFile)
        waitFor { cardTitles(main) == listOf("Rocket") }
        LibraryScreens.list(main).getChildAt(0).performClick()
        // Tapping the card starts the game, and the started intent carries the game as JSON in its
        // game extra.
        val run = StartScreens.awaitStartedIntent()
        assertEquals(swfPath, JSONObject(run.getStringExtra("game")!!).getString("execFile"))
    }

    @Test
    fun applyPatchExtractsThePackageOntoAnMvGamesFolder() {
        // An MV game whose plugins.js holds old, so the patched copy can be told apart from it.
        val mv = game("mv", "Forest Tale", "rpgmmv", "www/js/plugins.js" to "old".toByteArray())
        val main = mainScreen(mv)
        // The .rga patch carries an encrypted_files entry whose JSON gives version 1.1, plus a new
        // plugins.js.
        val patch = zip(File(files, "Forest 1.1.rga"),
            "encrypted_files/Game.rgss3a" to "{\"version\":\"1.1\"},Game.rgss3a|START_RPGMContent|".toByteArray(),
            "www/js/plugins.js" to "patched".toByteArray())
        pickMenuEntry(main, 0, R.string.game_menu_patch)
        chooseFile(patch)

        waitFor { app.getString(R.string.game_patch_success_title) in dialogTexts(latestDialog()) }
        assertEquals("patched", File(mv.folder, "www/js/plugins.js").readText())
        // The version read from the package ends up in the patched game's saved map entry.
        assertEquals("1.1", GameMapLoader.INSTANCE.load().map.getValue("mv").version)
    }
}
