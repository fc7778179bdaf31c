/*
 * Drives MainActivity's Backup menu end to end. backupMenu taps the menu item, chooses Backup
 * (positive) or Import (negative), then selects a folder or file in the material-dialogs file
 * chooser and confirms. The first test writes an encrypted .joiback archive and wipes the game
 * folder, games.json, the saves and the in-memory game map; an import must restore all three. The
 * second imports an archive encrypted with another password and expects the failure message and an
 * empty game map. Both require the cache backup working folder to be gone afterwards.
 */
package cyou.joiplay.joiplay.tools

import android.Manifest
import android.os.Environment
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import androidx.recyclerview.widget.RecyclerView
import app.config.GlobalStore
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.activities.StartScreens
import cyou.joiplay.joiplay.models.GameMap
import cyou.joiplay.joiplay.models.save
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackupTest : ToolsTestBase() {
    private lateinit var server: StandInServer
    private lateinit var main: MainActivity

    @Before
    fun openMain() {
        // Gives a reset app state and a running server, which stopServer stops after each test.
        server = StartScreens.freshStateWithServer()
        // Granted before MainActivity starts, because the chooser browses external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        StartScreens.ensureWorkManager()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Returns the newest dialog; each step opens a new one, so this follows the prompt, the
     * chooser and the result in turn.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    /** Menu Backup, then the prompt's button (Backup or Import), then the chooser's pick of the file. */
    private fun backupMenu(button: WhichButton, pick: File) {
        shadowOf(main).clickMenuItem(R.id.action_backup)
        dialog().getActionButton(button).performClick()
        val chooser = dialog()
        // the chooser's own pick (its adapter is internal to material-dialogs)
        val files = chooser.getCustomView().findViewById<RecyclerView>(com.afollestad.materialdialogs.files.R.id.list).adapter!!
        // setSelectedFile is invoked by reflection to reproduce a tap on a row. A folder is picked
        // for Backup and an archive for Import.
        files.javaClass.getMethod("setSelectedFile", File::class.java).invoke(files, pick)
        chooser.getActionButton(WhichButton.POSITIVE).performClick()
    }

    /** The message of the dialog on screen. */
    private fun message() = dialog().takeIf { it.isShowing }?.view?.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message)?.text?.toString()

    @Test
    fun backupThenRestoreBringsTheGamesBack() {
        // A game folder with one file; its path goes into the game map, and its content is what
        // the restore must recreate.
        val folder = File(main.filesDir, "games/g1").apply { mkdirs() }
        File(folder, "index.html").writeText("<html/>")
        GlobalStore.getGameMap().map["g1"] = game("g1", folder)
        // Saved so that games.json exists on disk when the backup is made.
        GlobalStore.getGameMap().save()
        File(JoiPlay.externalFilesDir, "saves").mkdirs(); File(JoiPlay.externalFilesDir, "saves/s1.rvdata2").writeText("save")
        // The archive's target folder must hold nothing else, so that listFiles().single() finds
        // the backup.
        val dir = File(Environment.getExternalStorageDirectory(), "Backups").apply { mkdirs() }

        backupMenu(WhichButton.POSITIVE, dir)
        waitFor("backup written") { message() == main.getString(R.string.backup_done) }
        val backup = dir.listFiles()!!.single()
        // The archive must use the .joiback extension and be password-protected.
        assertTrue(backup.name.endsWith(".joiback") && ZipFile(backup).isEncrypted)

        // the data is lost, then restored from the archive
        folder.parentFile!!.deleteRecursively()
        File(GlobalStore.getConfigurationDir(), "games.json").delete()
        File(JoiPlay.externalFilesDir, "saves").deleteRecursively()
        JoiPlay.gameMap = GameMap(LinkedHashMap())
        backupMenu(WhichButton.NEGATIVE, backup)
        waitFor("restored") { message() == main.getString(R.string.dialog_game_added_desc) }
        assertTrue(GlobalStore.getGameMap().map.containsKey("g1"))
        assertEquals("<html/>", File(folder, "index.html").readText())
        assertEquals("save", File(JoiPlay.externalFilesDir, "saves/s1.rvdata2").readText())
        // The restore's working folder under cacheDir must be deleted once it is done.
        assertFalse(File(main.cacheDir, "backup").exists())
    }

    @Test
    fun anArchiveTheAppsPasswordDoesNotOpenRestoresNothing() {
        val dir = File(Environment.getExternalStorageDirectory(), "Backups").apply { mkdirs() }
        // Its content never matters, because the archive around it uses a password other than the
        // app's.
        val part = File(dir, "ff.joiback").apply { writeText("not a backup") }
        // Encrypted with ZIP_STANDARD under the password "other".
        val backup = ZipFile(File(dir, "other.joiback"), "other".toCharArray()).apply {
            addFile(part, ZipParameters().apply { isEncryptFiles = true; encryptionMethod = EncryptionMethod.ZIP_STANDARD })
        }.file
        backupMenu(WhichButton.NEGATIVE, backup)
        waitFor("restore failed") { message() == main.getString(R.string.dialog_game_not_added_desc) }
        // A failed restore adds no games and still removes its working folder.
        assertTrue(GlobalStore.getGameMap().map.isEmpty())
        assertFalse(File(main.cacheDir, "backup").exists())
    }
}
