package cyou.joiplay.joiplay.joidec

import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// The manifest's Application class is not built yet.
@Config(application = android.app.Application::class)
class JoiDecTest {
    private lateinit var dir: File

    @Before
    fun setUp() {
        JoiDec.init()
        dir = Files.createTempDirectory("joidec").toFile()
    }

    private fun zip(name: String, vararg entries: Pair<String, String>): File {
        val file = File(dir, name)
        ZipOutputStream(file.outputStream()).use { out ->
            entries.forEach { (path, text) ->
                out.putNextEntry(ZipEntry(path))
                out.write(text.toByteArray())
                out.closeEntry()
            }
        }
        return file
    }

    @Test
    fun extractsAnArchiveWithoutTheDetectedPrefix() {
        val archive = zip("game.zip", "MyGame/Game.exe" to "exe", "MyGame/Data/System.rxdata" to "data12")
        assertEquals(listOf("MyGame/Game.exe", "MyGame/Data/System.rxdata"), JoiDec.listFiles(archive.path, ""))
        assertEquals(9L, JoiDec.getRequiredSize(archive.path, ""))
        assertFalse(JoiDec.hasPassword(archive.path))

        val out = File(dir, "out")
        val progress = mutableListOf<Int>()
        val result = JoiDec.extract(archive.path, out.path, dir.path, "", "MyGame/",
            object : JoiDec.ProgressListener {
                override fun onProgress(percent: Int) { progress.add(percent) }
            })
        assertEquals(JoiDec.Result.Success, result)
        assertEquals("exe", File(out, "Game.exe").readText())
        assertEquals("data12", File(out, "Data/System.rxdata").readText())
        // One call per entry with the count handled so far, as ProgressUpdateAction reads it.
        assertEquals(listOf(1, 2), progress)
    }
}
