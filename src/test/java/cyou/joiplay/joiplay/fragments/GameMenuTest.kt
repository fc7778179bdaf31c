package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.checkbox.getCheckBoxPrompt
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout
import app.config.GlobalStore
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.FileManagerActivity
import cyou.joiplay.joiplay.activities.PluginEditorActivity
import cyou.joiplay.joiplay.activities.StartScreens
import cyou.joiplay.joiplay.fragments.LibraryScreens.clickButton
import cyou.joiplay.joiplay.fragments.LibraryScreens.clickListItem
import cyou.joiplay.joiplay.fragments.LibraryScreens.game
import cyou.joiplay.joiplay.fragments.LibraryScreens.latestDialog
import cyou.joiplay.joiplay.fragments.LibraryScreens.mainScreen
import cyou.joiplay.joiplay.fragments.LibraryScreens.pickMenuEntry
import cyou.joiplay.joiplay.fragments.LibraryScreens.waitFor
import cyou.joiplay.joiplay.models.SettingsFactory
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

/** The game menu, opened from a card's menu button, on game folders made here. */
@RunWith(RobolectricTestRunner::class)
class GameMenuTest {
    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshState() {
        server = StartScreens.freshStateWithServer()
        // Game folders live under filesDir/games, named by id as the patch test's games/ace shows,
        // so folders from earlier tests are removed.
        File(app.filesDir, "games").deleteRecursively()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun editSavesTitleEngineAndVersionAndTheCardShowsThem() {
        val main = mainScreen(game("forest", "Forest Tale", "rpgmmv").apply { date = 1700000000000L; playCount = 7 })
        pickMenuEntry(main, 0, R.string.game_menu_edit)
        val edit = latestDialog()
        edit.getCustomView().findViewById<TextInputLayout>(R.id.editTitle).editText!!.setText("Forest Tale DX")
        edit.getCustomView().findViewById<TextInputLayout>(R.id.editVersion).editText!!.setText("1.1")
        // The engine is picked from a second list dialog opened by the type field; the edit dialog
        // stays open and is confirmed afterwards.
        edit.getCustomView().findViewById<android.view.View>(R.id.editType).performClick()
        clickListItem(latestDialog(), "RPG Maker MZ")
        clickButton(edit, WhichButton.POSITIVE)

        // Clearing the cached map makes GlobalStore reload it from storage, so the assertions see
        // what was saved rather than what is in memory.
        JoiPlay.gameMap = null
        val saved = GlobalStore.getGameMap().map.getValue("forest")
        assertEquals(listOf("Forest Tale DX", "rpgmmz", "1.1"), listOf(saved.title, saved.type, saved.version))
        // What the dialog doesn't show (when it was added, how often it was played) is kept.
        assertEquals(listOf<Any?>(1700000000000L, 7), listOf(saved.date, saved.playCount))
        assertEquals(listOf("Forest Tale DX"), LibraryScreens.cardTitles(main))
    }

    @Test
    fun removeWithTheBoxTickedDeletesTheFolderAndTheCard() {
        val keep = game("keep", "Keep Me", "renpy")
        val gone = game("gone", "Gone Game", "renpy", "game/script.rpy" to ByteArray(3))
        val main = mainScreen(keep, gone)
        // The card index is looked up by title rather than taken from the order the games were
        // passed in.
        val card = LibraryScreens.cardTitles(main).indexOf("Gone Game")
        pickMenuEntry(main, card, R.string.removeGame)
        val confirm = latestDialog()
        // Ticking the prompt's checkbox is what makes removal delete the folder too; the other
        // game's folder must survive.
        confirm.getCheckBoxPrompt().isChecked = true
        clickButton(confirm, WhichButton.POSITIVE)

        assertFalse(File(gone.folder).exists())
        assertTrue(File(keep.folder).exists())
        JoiPlay.gameMap = null
        assertEquals(setOf("keep"), GlobalStore.getGameMap().map.keys)
        assertEquals(listOf("Keep Me"), LibraryScreens.cardTitles(main))
    }

    @Test
    fun decryptResourcesWritesThePlainFiles() {
        // Key byte i is i*17, so byte 2 is 34; it is stored in System.json as lower-case hex.
        val key = ByteArray(16) { (it * 17).toByte() }
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()) + ByteArray(30) { it.toByte() }
        // An MZ .png_ file: a 16-byte header (5 signature bytes and 11 zeros), then the image with
        // its first 16 bytes XOR-ed with the key.
        val encrypted = "RPGMV".toByteArray() + ByteArray(11) + png.mapIndexed { i, b -> if (i < 16) (b.toInt() xor key[i].toInt()).toByte() else b }
        val system = JSONObject().put("encryptionKey", key.joinToString("") { "%02x".format(it) }).put("hasEncryptedImages", true)
        val mz = game("mz", "Sky", "rpgmmz", "data/System.json" to system.toString().toByteArray(), "img/title.png_" to encrypted)
        val main = mainScreen(mz)
        pickMenuEntry(main, 0, R.string.extract_resources)

        // The test polls for the plain file instead of reading it at once, because it appears only
        // after the entry's work completes.
        waitFor { File(mz.folder, "img/title.png").exists() }
        assertArrayEquals(png, File(mz.folder, "img/title.png").readBytes())
        assertFalse(JSONObject(File(mz.folder, "data/System.json").readText()).getBoolean("hasEncryptedImages"))
        waitFor { LibraryScreens.dialogTexts(latestDialog()).contains(app.getString(R.string.decrypt_done)) }
    }

    @Test
    fun extractGameArchiveUnpacksTheRgssArchiveIntoTheGameFolder() {
        val xp = game("xp", "Old Quest", "rpgmxp", "Game.rgssad" to rgssad("Data\\System.rxdata", "system data"))
        val main = mainScreen(xp)
        // The entry picked by R.string.convert_icons is confirmed with its yes button once that
        // dialog shows.
        pickMenuEntry(main, 0, R.string.convert_icons)
        waitFor { latestDialog().getActionButton(WhichButton.POSITIVE).text == app.getString(R.string.yes) }
        clickButton(latestDialog(), WhichButton.POSITIVE)

        waitFor { LibraryScreens.dialogTexts(latestDialog()).contains(app.getString(R.string.native_rgssa_extracted)) }
        // The archive's backslash path becomes a folder path under the game folder.
        assertEquals("system data", File(xp.folder, "Data/System.rxdata").readText())
    }

    @Test
    fun renpyEntriesInstallTheirScriptByEngineVersionAndLaunch() {
        // script_version.txt holds a version tuple; (7, 4, 11) must install xun1.rpy, and (8, 1,
        // 0) below must install xun2.rpy.
        val old = game("old", "Old Novel", "renpy", "game/script_version.txt" to "(7, 4, 11)".toByteArray())
        val main = mainScreen(old)
        pickMenuEntry(main, 0, R.string.extract_rpa)
        assertEquals(asset("renpy/xun1.rpy"), File(old.folder, "game/xun.rpy").readText())
        // After installing the script, the entry launches the game through the Ren'Py runtime run
        // action.
        assertEquals("cyou.joiplay.runtime.renpy.run", StartScreens.awaitStartedIntent().action)

        File(old.folder, "game/script_version.txt").writeText("(8, 1, 0)")
        pickMenuEntry(main, 0, R.string.extract_rpa)
        assertEquals(asset("renpy/xun2.rpy"), File(old.folder, "game/xun.rpy").readText())
        // Takes the second launch off the queue, so the next awaitStartedIntent sees only the
        // third.
        StartScreens.awaitStartedIntent()

        pickMenuEntry(main, 0, R.string.force_renpy_sdk)
        assertEquals(asset("renpy/xde.rpy"), File(old.folder, "game/xde.rpy").readText())
        assertEquals("cyou.joiplay.runtime.renpy.run", StartScreens.awaitStartedIntent().action)
    }

    @Test
    fun gameOptionIsSavedForThatGameOnly() {
        val forest = game("forest", "Forest Tale", "rpgmmv")
        val main = mainScreen(forest)
        pickMenuEntry(main, 0, R.string.game_menu_options)
        val options = latestDialog()
        // Turns the option off for this game only; the check below reads it as the rpg cheats
        // setting.
        options.getCustomView().findViewById<SwitchMaterial>(R.id.game_option_switch).isChecked = false
        clickButton(options, WhichButton.POSITIVE)

        // Per-game settings are loaded for this game; the default passed is true, so a missing
        // value would fail the check.
        val own = SettingsFactory.load(forest)!!
        assertFalse(PrimitiveDataReader.getBoolean("cheats", own.rpg, true))
        // The global settings, in memory and on disk, keep cheats on.
        assertTrue(PrimitiveDataReader.getBoolean("cheats", GlobalStore.getSettings().rpg, false))
        assertTrue(PrimitiveDataReader.getBoolean("cheats", SettingsFactory.load().rpg, false))
    }

    @Test
    fun pluginsAndOpenLocationOpenTheirToolOnTheGameFolder() {
        val mv = game("mv", "Plain", "rpgmmv")
        val main = mainScreen(mv)
        // Both entries are checked the same way: by the started component and the gameFolder
        // extra.
        for ((entry, tool) in listOf(R.string.openPlugins to PluginEditorActivity::class.java, R.string.open_location to FileManagerActivity::class.java)) {
            pickMenuEntry(main, 0, entry)
            val started = StartScreens.awaitStartedIntent()
            assertEquals(tool.name, started.component!!.className)
            assertEquals(mv.folder, started.getStringExtra("gameFolder"))
        }
    }

    @Test
    fun selectRtpAndLaunchWithRvOfAnXpGame() {
        val main = mainScreen(game("xp", "Old Quest", "rpgmxp"))
        pickMenuEntry(main, 0, R.string.selectRTP)
        // For an XP game, the RTP entry shows the urge message filled with the engine name.
        assertTrue(LibraryScreens.dialogTexts(latestDialog()).contains(app.getString(R.string.rtp_urge, "RPG Maker XP")))

        pickMenuEntry(main, 0, R.string.game_menu_rv)
        val run = StartScreens.awaitStartedIntent()
        assertEquals("cyou.joiplay.runtime.rpgmxp.run", run.action)
        assertEquals("rv.rb", run.getStringExtra("customScript"))
    }

    @Test
    fun applyPatchPutsTheRgaArchiveBesideAnRgssGameAndSavesItsVersion() {
        val main = mainScreen(game("ace", "Old Quest", "rpgmvxace", "Game.rgss3a" to ByteArray(1)))
        val rga = File(app.filesDir, "patches/Old Quest 2.rga").apply { parentFile!!.mkdirs() }
        // A JSON header with the version, a comma, the target archive name and a START_RPGMContent
        // marker, then the content bytes.
        val archive = "{\"version\":\"2.0\"},Game.rgss3a|START_RPGMContent|".toByteArray() + byteArrayOf(0, 1, 2)
        java.util.zip.ZipOutputStream(rga.outputStream()).use { zip ->
            zip.putNextEntry(java.util.zip.ZipEntry("encrypted_files/Game.rgss3a")); zip.write(archive); zip.closeEntry()
        }
        // The default folder and storage read permission are set so the chooser can list the
        // .rga's folder.
        GlobalStore.getSettings().app["defFolder"] = cyou.joiplay.commons.models.primitiveDataOf(rga.parent)
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        pickMenuEntry(main, 0, R.string.game_menu_patch)
        LibraryScreens.chooseFile(rga)

        waitFor { app.getString(R.string.game_patch_success_title) in LibraryScreens.dialogTexts(latestDialog()) }
        // The whole archive entry, header included, must end up at games/ace/patch.
        assertArrayEquals(archive, File(app.filesDir, "games/ace/patch").readBytes())
        // Read through the loader from storage, so the version must have been saved and not only
        // changed in memory.
        assertEquals("2.0", cyou.joiplay.joiplay.models.GameMapLoader.INSTANCE.load().map.getValue("ace").version)
    }

    private fun asset(path: String) = app.assets.open(path).bufferedReader().readText()

    /** An RGSSAD v1 archive with one entry (names and data XOR-ed with a key that moves on, 0xDEADCAFE first). */
    private fun rgssad(name: String, text: String): ByteArray {
        var key = 0xDEADCAFE.toInt()
        // The key moves on as key*7+3 after each use, wrapping on Int overflow.
        fun next() { key = key * 7 + 3 }
        fun int(v: Int) = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array()
        val out = java.io.ByteArrayOutputStream()
        out.write("RGSSAD\u0000\u0001".toByteArray())
        // The name length, each name byte (XOR-ed with the key's low byte) and the data length
        // each use the key and then advance it.
        out.write(int(name.length xor key)); next()
        name.forEach { out.write(it.code xor (key and 0xff)); next() }
        out.write(int(text.length xor key)); next()
        // Each data byte is XOR-ed with this copy of the key shifted right by 8*(i%4), and the
        // copy advances after every fourth byte; byte 5, for example, uses bits 8 to 15 of the key
        // after one advance.
        var dataKey = key
        text.toByteArray().forEachIndexed { i, b ->
            out.write(b.toInt() xor (dataKey ushr (8 * (i % 4))))
            if (i % 4 == 3) dataKey = dataKey * 7 + 3
        }
        return out.toByteArray()
    }
}
