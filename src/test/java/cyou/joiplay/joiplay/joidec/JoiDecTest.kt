/*
 * Exercises JoiDec's archive functions against zip files built on the fly in a fresh temp folder.
 * The functions cover listing, the required size, password detection, extraction with a prefix
 * stripped, extraction through a symlink, wrong and right passwords, a missing file, and entries
 * that point outside the output folder. It also checks text encoding detection and unpacking a
 * hand-built Godot .pck. JoiDec.init runs before every test, ahead of any other JoiDec call.
 */
package cyou.joiplay.joiplay.joidec

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JoiDecTest {
    private lateinit var dir: File

    @Before
    fun setUp() {
        JoiDec.init()
        dir = Files.createTempDirectory("joidec").toFile()
    }

    /**
     * Writes each pair as an uncompressed-by-default ZipOutputStream entry. A path ending in "/"
     * with empty text becomes a folder entry.
     */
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
        val archive = zip("game.zip", "MyGame/Game.exe" to "exe", "MyGame/Data/" to "", "MyGame/Data/System.rxdata" to "data12")
        // Folders without their slash, so folder signatures such as "tyrano" match as suffixes.
        assertEquals(listOf("MyGame/Game.exe", "MyGame/Data", "MyGame/Data/System.rxdata"), JoiDec.listFiles(archive.path, ""))
        // Sizes of the three entries: "exe" is 3, the folder is 0 and "data12" is 6, which gives 9
        // bytes.
        assertEquals(9L, JoiDec.getRequiredSize(archive.path, ""))
        assertFalse(JoiDec.hasPassword(archive.path))

        val out = File(dir, "out")
        val progress = mutableListOf<Int>()
        // The arguments are the archive, the output folder, a working folder, the password (empty
        // here) and the prefix "MyGame/". The prefix is removed, so "MyGame/Game.exe" lands at
        // out/Game.exe.
        val result = JoiDec.extract(archive.path, out.path, dir.path, "", "MyGame/",
            object : JoiDec.ProgressListener {
                override fun onProgress(percent: Int) { progress.add(percent) }
            })
        assertEquals(JoiDec.Result.Success, result)
        assertEquals("exe", File(out, "Game.exe").readText())
        assertEquals("data12", File(out, "Data/System.rxdata").readText())
        // One call per entry with the count handled so far, as ProgressUpdateAction reads it.
        assertEquals(listOf(1, 2, 3), progress)
    }

    private val noProgress = object : JoiDec.ProgressListener {
        override fun onProgress(percent: Int) {}
    }

    @Test
    fun extractsIntoAFolderReachedThroughALink() {
        // As /sdcard links to the real storage on a device.
        val storage = File(dir, "storage").apply { mkdirs() }
        // The output path goes through the symlink, and the file must be found under the real
        // folder it points to.
        val link = Files.createSymbolicLink(File(dir, "sdcard").toPath(), storage.toPath()).toFile()
        val archive = zip("game.zip", "Game.exe" to "exe")
        assertEquals(JoiDec.Result.Success, JoiDec.extract(archive.path, File(link, "games/a").path, dir.path, "", "", noProgress))
        assertEquals("exe", File(storage, "games/a/Game.exe").readText())
    }

    @Test
    fun passwordArchiveNeedsItsPassword() {
        val source = File(dir, "Game.exe").apply { writeText("secret game") }
        val archive = File(dir, "locked.zip")
        // zip4j writes the archive with ZipCrypto (ZIP_STANDARD) encryption and the password
        // "pass".
        ZipFile(archive, "pass".toCharArray()).addFile(source, ZipParameters().apply {
            isEncryptFiles = true
            encryptionMethod = EncryptionMethod.ZIP_STANDARD
        })
        assertTrue(JoiDec.hasPassword(archive.path))

        val wrong = JoiDec.extract(archive.path, File(dir, "wrong").path, dir.path, "nope", "", noProgress)
        // A wrong password is reported when the entry's data is copied, not when the archive is
        // opened.
        assertEquals(JoiDec.Result.DataCopyError, wrong)

        val right = JoiDec.extract(archive.path, File(dir, "right").path, dir.path, "pass", "", noProgress)
        assertEquals(JoiDec.Result.Success, right)
        assertEquals("secret game", File(dir, "right/Game.exe").readText())
    }

    @Test
    fun missingArchiveIsAnOpenError() {
        val missing = File(dir, "missing.zip").path
        assertEquals(JoiDec.Result.ArchiveOpenError, JoiDec.extract(missing, File(dir, "o").path, dir.path, "", "", noProgress))
        assertTrue(JoiDec.listFiles(missing, "").isEmpty())
        // A missing archive gives -1 for the size, while listing gives an empty list instead of
        // failing.
        assertEquals(-1L, JoiDec.getRequiredSize(missing, ""))
    }

    @Test
    fun entriesLeavingTheOutputFolderAreNotWritten() {
        // Relative to dir/sub/out, "../evil.txt" would resolve to dir/sub/evil.txt.
        val archive = zip("evil.zip", "../evil.txt" to "x", "ok.txt" to "ok")
        val out = File(dir, "sub/out")
        // The bad entry is skipped and the extraction reports HasErrors, but the other entries are
        // still written.
        assertEquals(JoiDec.Result.HasErrors, JoiDec.extract(archive.path, out.path, dir.path, "", "", noProgress))
        assertEquals("ok", File(out, "ok.txt").readText())
        assertFalse(File(dir, "sub/evil.txt").exists())
    }

    @Test
    fun detectsTheEncodingOfAText() {
        // Japanese text repeated four times and encoded as Shift_JIS. The detected name is
        // compared in upper case.
        val text = "これは日本語のテキストです。ゲームのタイトル画面を表示します。設定を保存しました。".repeat(4)
        val encoding = JoiDec.getEncoding(text.toByteArray(Charset.forName("Shift_JIS")).inputStream())
        assertEquals("SHIFT_JIS", encoding.uppercase())
        // An empty text has no encoding; HtmlPatcher then leaves the page as it is.
        assertEquals("", JoiDec.getEncoding(ByteArray(0).inputStream()))
    }

    @Test
    fun extractsAGodotPack() {
        val content = "extends Node".toByteArray()
        val path = "res://scenes/main.gd".toByteArray()
        // Header layout: 4 magic bytes, 4 header ints, 16 zero ints, a file count, the path
        // length, the path, an 8-byte offset, an 8-byte size and 16 zero bytes. With the 20-byte
        // path this comes to 4+16+64+4+4+20+8+8+16 = 144.
        val headerSize = 4 + 4 * 4 + 16 * 4 + 4 + 4 + path.size + 8 + 8 + 16
        val pck = ByteBuffer.allocate(headerSize + content.size).order(ByteOrder.LITTLE_ENDIAN)
        pck.put("GDPC".toByteArray()).putInt(1).putInt(3).putInt(5).putInt(1)
        repeat(16) { pck.putInt(0) }
        // The offset is written as headerSize (144), so the 12 content bytes start right after the
        // header, at the end of the 156-byte buffer.
        pck.putInt(1).putInt(path.size).put(path).putLong(headerSize.toLong()).putLong(content.size.toLong())
        pck.put(ByteArray(16)).put(content)
        val file = File(dir, "game.pck").apply { writeBytes(pck.array()) }

        assertTrue(JoiDec.extractPCK(file.path, File(dir, "pck").path))
        assertEquals("extends Node", File(dir, "pck/scenes/main.gd").readText())
        // A missing .pck gives false rather than throwing.
        assertFalse(JoiDec.extractPCK(File(dir, "missing.pck").path, File(dir, "pck2").path))
    }
}
