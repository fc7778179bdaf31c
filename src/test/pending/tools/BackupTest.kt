// Pending: passes alone, fails after other tests in the same run (state left by them); not compiled.
package cyou.joiplay.joiplay.tools


import android.os.Environment
import android.widget.TextView
import app.config.GlobalStore
import com.afollestad.materialdialogs.MaterialDialog
import dialogs.SafeMaterialDialog
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.activities.BackupFileCallback
import cyou.joiplay.joiplay.activities.BackupZipCallback
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.models.GameMap
import cyou.joiplay.joiplay.models.save
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.CompressionLevel
import net.lingala.zip4j.model.enums.CompressionMethod
import net.lingala.zip4j.model.enums.EncryptionMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackupTest : ToolsTestBase() {

    // The two parameter sets and the password MainActivity's backup action builds.
    private val zipParameters = ZipParameters().apply {
        isEncryptFiles = true; encryptionMethod = EncryptionMethod.ZIP_STANDARD
        compressionMethod = CompressionMethod.STORE; isIncludeRootFolder = false
    }
    private val zipParameters2 = ZipParameters().apply {
        isEncryptFiles = false; compressionMethod = CompressionMethod.DEFLATE
        compressionLevel = CompressionLevel.FAST; isIncludeRootFolder = false
    }
    private val frm = "joiplaybackupfile".toCharArray()

    private val parts = setOf("cache.joiback", "ff.joiback", "eff.joiback")

    /** The timestamped archive stands and the part archives are gone. */
    private fun written(dir: File) = dir.listFiles()!!.let { fs ->
        fs.any { it.extension == "joiback" && it.name !in parts } && fs.none { it.name in parts }
    }

    @Test
    fun backupThenRestoreBringsTheGamesBack() {
        cyou.joiplay.joiplay.activities.StartScreens.ensureWorkManager()
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        JoiPlay.gameMap!!.map["g1"] = game("g1", File(a.filesDir, "games/g1"))
        GlobalStore.getGameMap().save()
        File(a.filesDir, "games/g1").mkdirs(); File(a.filesDir, "games/g1/index.html").writeText("<html/>")
        File(JoiPlay.externalFilesDir, "saves").mkdirs(); File(JoiPlay.externalFilesDir, "saves/s1.rvdata2").writeText("save")
        val dir = File(Environment.getExternalStorageDirectory(), "Backups").apply { mkdirs() }
        val text = TextView(a)

        BackupZipCallback(MaterialDialog(a), a, text, zipParameters2, zipParameters, frm).invoke(MaterialDialog(a), dir)
        waitFor("backup written") { written(dir) }
        val backup = dir.listFiles()!!.single { it.extension == "joiback" && it.name !in parts }
        assertTrue(ZipFile(backup).isEncrypted)
        assertFalse(File(dir, "ff.joiback").exists())

        // lose the data, then restore
        File(a.filesDir, "games").deleteRecursively()
        File(GlobalStore.getConfigurationDir(), "games.json").delete()
        File(JoiPlay.externalFilesDir, "saves").deleteRecursively()
        JoiPlay.gameMap = GameMap(LinkedHashMap())

        val progress = SafeMaterialDialog(a)
        BackupFileCallback(progress, a, text, frm).invoke(MaterialDialog(a), backup)
        waitFor("restored") { !progress.isShowing }
        assertTrue(GlobalStore.getGameMap().map.containsKey("g1"))
        assertEquals("<html/>", File(a.filesDir, "games/g1/index.html").readText())
        assertEquals("save", File(JoiPlay.externalFilesDir, "saves/s1.rvdata2").readText())
        assertFalse(File(a.cacheDir, "backup").exists())
    }
}
