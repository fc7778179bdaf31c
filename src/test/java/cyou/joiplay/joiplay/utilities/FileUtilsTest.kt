/*
 * Builds tiny game archives byte by byte and checks that FileUtils unpacks each one. The formats
 * are sections of a PE executable, a zip or Flash movie appended to an executable, a cabinet
 * inside one, an asar archive with its unpacked side folder, and RGSSAD archives of versions 1 and
 * 3. It also covers the encrypted images and audio of an rpgmmv project. Each builder writes
 * little-endian fields through le(), matching these formats' byte order. Every test works in a
 * fresh temp directory made by setUp, and the RGSSAD tests idle the main looper until
 * extractRGSSAWithProgress has shown its dialogs.
 */
package cyou.joiplay.joiplay.utilities

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cyou.joiplay.joiplay.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FileUtilsTest {
    private lateinit var dir: File

    @Before
    fun setUp() {
        dir = Files.createTempDirectory("fileutils").toFile()
    }

    /**
     * A zero-filled buffer of size bytes whose multi-byte puts are little-endian.
     */
    private fun le(size: Int) = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)

    /** A DOS stub and PE header with the given sections, each of 16 raw bytes. */
    private fun pe(vararg sections: String): ByteArray {
        // The section table follows the 0x40-byte stub, the 24 bytes of signature and file header,
        // and the 0xE0-byte optional header: 64 + 24 + 224 = 312. The buffer adds 40 bytes per
        // section header and 16 raw bytes per section, so two sections give 312 + 80 + 32 = 424
        // bytes.
        val table = 0x40 + 24 + 0xE0
        val b = le(table + 40 * sections.size + 16 * sections.size)
        // The offset stored at 0x3c points to the PE signature at 0x40.
        b.put("MZ".toByteArray()).putInt(0x3c, 0x40)
        b.position(0x40)
        // Signature, then the machine field, then the section count.
        b.put("PE\u0000\u0000".toByteArray()).putShort(0x14c).putShort(sections.size.toShort())
        b.position(0x40 + 20)
        // Optional header size at offset 20 from the signature; in the PE layout the section table
        // follows an optional header of this size.
        b.putShort(0xE0.toShort())
        sections.forEachIndexed { i, name ->
            b.position(table + 40 * i)
            b.put(name.toByteArray())
            // Offset 20 of each section header holds the raw data pointer: section i's 16 bytes
            // sit after all n headers, at 312 + 40n + 16i.
            b.putInt(table + 40 * i + 20, table + 40 * sections.size + 16 * i)
        }
        return b.array()
    }

    /**
     * Writes each pair as an entry path and its text; use closes the stream, which writes the
     * central directory that readers need.
     */
    private fun zipBytes(vararg entries: Pair<String, String>): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            entries.forEach { (path, text) ->
                zip.putNextEntry(ZipEntry(path))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
        return out.toByteArray()
    }

    @Test
    fun findsTheFileOffsetOfAPeSection() {
        val exe = File(dir, "game.exe").apply { writeBytes(pe(".text", ".enigma1")) }
        val table = 0x40 + 24 + 0xE0
        // With .text and .enigma1, .enigma1 is section 1 of 2, so its data starts at 312 + 80 + 16
        // = 408.
        assertEquals((table + 80 + 16).toLong(), FileUtils.PEGetSectionAddress(exe.path, ".enigma1"))
        // EnigmaVB then searches from offset 0.
        assertEquals(-1L, FileUtils.PEGetSectionAddress(exe.path, ".enigma2"))
        // A missing file and a file with no PE header give -1 as well.
        assertEquals(-1L, FileUtils.PEGetSectionAddress(File(dir, "none.exe").path, ".text"))
        val notPe = File(dir, "text.exe").apply { writeText("not an executable at all, just text") }
        assertEquals(-1L, FileUtils.PEGetSectionAddress(notPe.path, ".text"))
    }

    @Test
    fun extractsAZipAppendedToAnExecutable() {
        // The zip bytes follow the PE image directly, while the zip's own offsets count from its
        // own start, not from the start of the file.
        val exe = File(dir, "game.exe").apply { writeBytes(pe(".text") + zipBytes("Game.ini" to "[Game]", "Data/a.txt" to "a")) }
        val out = File(dir, "out")
        assertTrue(FileUtils.extractZip(exe.path, out.path))
        assertEquals("[Game]", File(out, "Game.ini").readText())
        assertEquals("a", File(out, "Data/a.txt").readText())

        // An executable without a zip fails, so callers go on to Enigma, projector and cab.
        val plain = File(dir, "plain.exe").apply { writeBytes(pe(".text")) }
        assertFalse(FileUtils.extractZip(plain.path, File(dir, "out2").path))
    }

    @Test
    fun extractsTheSwfOfAFlashProjector() {
        // FWS marks an uncompressed SWF; the movie is 3 + 1 + 20 = 24 bytes.
        val swf = "FWS".toByteArray() + byteArrayOf(10) + ByteArray(20) { it.toByte() }
        // An 8-byte little-endian trailer: the marker 0xFA123456, then the movie length, 24 here,
        // with the movie lying right before it.
        val tail = le(8).putInt(0xFA123456.toInt()).putInt(swf.size).array()
        val exe = File(dir, "game.exe").apply { writeBytes(pe(".text") + swf + tail) }
        val out = File(dir, "game.swf")
        assertTrue(FileUtils.extractProjector(exe.path, out.path))
        assertArrayEquals(swf, out.readBytes())

        val plain = File(dir, "plain.exe").apply { writeBytes(pe(".text")) }
        assertFalse(FileUtils.extractProjector(plain.path, File(dir, "plain.swf").path))
    }

    /** An uncompressed cabinet holding one file. */
    private fun cab(name: String, content: ByteArray): ByteArray {
        // The name is stored NUL-terminated, so Game.exe takes 9 bytes.
        val nameBytes = name.toByteArray() + 0
        // File entries begin after the 36-byte cabinet header and the 8-byte folder entry, at 44.
        val filesAt = 36 + 8
        // Data begins after the 16-byte file entry and the name: for Game.exe at 44 + 16 + 9 = 69.
        // The total adds the 8-byte data block header and the content: 69 + 8 + 4 = 81.
        val dataAt = filesAt + 16 + nameBytes.size
        val total = dataAt + 8 + content.size
        val b = le(total)
        // Cabinet header: signature, reserved, total size, reserved, file entry offset, reserved.
        b.put("MSCF".toByteArray()).putInt(0).putInt(total).putInt(0).putInt(filesAt).putInt(0)
        // Then version bytes 3 and 1, one folder, one file, and zero for flags, set id and cabinet
        // index.
        b.put(3).put(1).putShort(1).putShort(1).putShort(0).putShort(0).putShort(0)
        // Folder entry: offset of the first data block, one block, compression type 0, that is
        // none.
        b.putInt(dataAt).putShort(1).putShort(0)
        // File entry: size, offset within the folder, folder index, a packed DOS date, time 0,
        // attribute 0x20, then the name.
        b.putInt(content.size).putInt(0).putShort(0).putShort(((2020 - 1980) shl 9 or (1 shl 5) or 1).toShort())
            .putShort(0).putShort(0x20).put(nameBytes)
        // Data block: checksum 0, then compressed and uncompressed sizes that are equal, since
        // nothing is compressed.
        b.putInt(0).putShort(content.size.toShort()).putShort(content.size.toShort()).put(content)
        return b.array()
    }

    @Test
    fun extractsTheCabinetInsideAnExecutable() {
        // The cabinet lies 300 zero bytes past the two-section image, so it does not start where
        // the image ends.
        val exe = File(dir, "setup.exe").apply { writeBytes(pe(".text", ".rsrc") + ByteArray(300) + cab("Game.exe", "game".toByteArray())) }
        val out = File(dir, "game")
        FileUtils.extractCabArchive(exe, out)
        assertEquals("game", File(out, "Game.exe").readText())
        // extractCAB reports 0 when a cabinet is unpacked and -1 when the executable holds none.
        assertEquals(0, FileUtils.extractCAB(exe.path, File(dir, "again").path))
        val plain = File(dir, "plain.exe").apply { writeBytes(pe(".text")) }
        assertEquals(-1, FileUtils.extractCAB(plain.path, File(dir, "none").path))
    }

    /** An asar archive: the size pickle, the header pickle with the JSON tree, then the data. */
    private fun asar(json: String, data: ByteArray): ByteArray {
        val text = json.toByteArray()
        // Pads the JSON up to a multiple of 4, so 13 bytes become 16.
        val padded = (text.size + 3) / 4 * 4
        val b = le(16 + padded + data.size)
        // Size pickle: payload 4, then header size 8 + padded. Header pickle: payload size 4 +
        // padded, then the JSON length and the JSON. Data starts at 16 + padded, and file offsets
        // count from there.
        b.putInt(4).putInt(8 + padded).putInt(4 + padded).putInt(text.size).put(text)
        b.position(16 + padded)
        b.put(data)
        return b.array()
    }

    @Test
    fun extractsAnAsarArchiveWithItsUnpackedFiles() {
        // index.html takes data bytes 0 to 4 and js/main.js bytes 5 to 7; lib.node is marked
        // unpacked, so its content must come from app.asar.unpacked beside the archive.
        val json = """{"files":{"index.html":{"size":5,"offset":"0"},"js":{"files":{"main.js":{"size":3,"offset":"5"}}},""" +
            """"lib.node":{"size":4,"unpacked":true}}}"""
        val archive = File(dir, "resources/app.asar").apply { parentFile!!.mkdirs(); writeBytes(asar(json, "<html".toByteArray() + "js1".toByteArray())) }
        File(dir, "resources/app.asar.unpacked/lib.node").apply { parentFile!!.mkdirs(); writeText("node") }
        val out = File(dir, "game")
        assertTrue(FileUtils.extractAsar(archive.path, out.path))
        assertEquals("<html", File(out, "index.html").readText())
        assertEquals("js1", File(out, "js/main.js").readText())
        assertEquals("node", File(out, "lib.node").readText())

        // A file whose data lies past the archive's end fails the extraction.
        val broken = File(dir, "broken.asar").apply { writeBytes(asar("""{"files":{"a":{"size":50,"offset":"0"}}}""", ByteArray(4))) }
        assertFalse(FileUtils.extractAsar(broken.path, File(dir, "broken").path))
    }

    /**
     * Moves an RGSS key on as key * 7 + 3, wrapping on Int overflow: from 1 it gives 10, then 73.
     */
    private fun next(key: Int) = key * 7 + 3

    /** Data XOR-ed 4 bytes at a time with a key that moves on after each group. */
    private fun rgssData(data: ByteArray, start: Int): ByteArray {
        var key = start
        return ByteArray(data.size) { i ->
            val b = (data[i].toInt() xor (key ushr (8 * (i % 4)))).toByte()
            if (i % 4 == 3) key = next(key)
            b
        }
    }

    /** An RGSSAD version 1 archive (.rgssad, .rgss2a): names and sizes inline, key 0xDEADCAFE. */
    private fun rgssadV1(vararg entries: Pair<String, String>): ByteArray {
        val out = ByteArrayOutputStream()
        // The 8-byte magic ending in version 1.
        out.write("RGSSAD\u0000\u0001".toByteArray())
        var key = 0xDEADCAFE.toInt()
        entries.forEach { (name, text) ->
            out.write(le(4).putInt(name.length xor key).array()); key = next(key)
            name.toByteArray().forEach { out.write(it.toInt() xor (key and 0xff)); key = next(key) }
            out.write(le(4).putInt(text.length xor key).array()); key = next(key)
            out.write(rgssData(text.toByteArray(), key))
        }
        return out.toByteArray()
    }

    /** An RGSSAD version 3 archive (.rgss3a): an entry table under a seed-derived key, then data. */
    private fun rgssadV3(seed: Int, vararg entries: Pair<String, String>): ByteArray {
        // Table key derived from the seed; every table field and name byte is XOR-ed with it.
        val base = seed * 9 + 3
        // Each table entry is 16 bytes plus its name, and 4 bytes close the table. The first data
        // offset is the 12 bytes of magic and seed plus the table.
        val tableSize = entries.sumOf { 16 + it.first.length } + 4
        var offset = 12 + tableSize
        val table = ByteArrayOutputStream()
        val data = ByteArrayOutputStream()
        entries.forEachIndexed { i, (name, text) ->
            val fileKey = 0x1234567 * (i + 1)
            table.write(le(16).putInt(offset xor base).putInt(text.length xor base).putInt(fileKey xor base)
                .putInt(name.length xor base).array())
            // Name bytes use byte j % 4 of base, and base never moves on.
            name.toByteArray().forEachIndexed { j, c -> table.write(c.toInt() xor (base ushr (8 * (j % 4)))) }
            data.write(rgssData(text.toByteArray(), fileKey))
            offset += text.length
        }
        // The closing word is base itself, which XORs to 0 under base.
        table.write(le(4).putInt(base).array())
        return "RGSSAD\u0000\u0003".toByteArray() + le(4).putInt(seed).array() + table.toByteArray() + data.toByteArray()
    }

    /** Runs extractRGSSAWithProgress and returns the texts of the dialog that tells its result. */
    private fun extractWithProgress(archive: File): List<String> {
        // Polling with short sleeps gives the extraction job time to finish, while idling the main
        // looper lets the dialogs it posts appear.
        FileUtils.extractRGSSAWithProgress(archive, RuntimeEnvironment.getApplication())
        val deadline = System.currentTimeMillis() + 20000
        // The progress dialog comes first, the result after the extraction job completes.
        while (ShadowDialog.getShownDialogs().size < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val dialogs = ShadowDialog.getShownDialogs()
        // Exactly two: the progress dialog first, and the result dialog at index 1.
        assertEquals(2, dialogs.size)
        val texts = mutableListOf<String>()
        // Walks the result dialog's view tree and keeps every TextView's text, so the test needs
        // no layout ids.
        fun collect(view: View) {
            if (view is TextView) texts.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(dialogs[1].window!!.decorView)
        return texts
    }

    @Test
    fun extractsAnRgssadArchiveIntoItsFolder() {
        val game = File(dir, "game").apply { mkdirs() }
        val archive = File(game, "Game.rgssad").apply {
            // Entry names use backslashes, yet the files must land as real subfolders of the
            // archive's folder.
            writeBytes(rgssadV1("Data\\System.rxdata" to "system data!", "Graphics\\Titles\\title.png" to "png"))
        }
        val texts = extractWithProgress(archive)
        assertEquals("system data!", File(game, "Data/System.rxdata").readText())
        assertEquals("png", File(game, "Graphics/Titles/title.png").readText())
        assertTrue(texts.contains(RuntimeEnvironment.getApplication().getString(R.string.native_rgssa_extracted)))
    }

    @Test
    fun extractsAnRgss3aArchive() {
        val archive = File(dir, "Game.rgss3a").apply {
            writeBytes(rgssadV3(0x5eed, "Data\\System.rvdata2" to "ace system", "Audio\\BGM\\x.ogg" to "oggdata12"))
        }
        extractWithProgress(archive)
        // The rgss3a files land in dir, the folder that holds the archive.
        assertEquals("ace system", File(dir, "Data/System.rvdata2").readText())
        assertEquals("oggdata12", File(dir, "Audio/BGM/x.ogg").readText())
    }

    @Test
    fun aTruncatedArchiveIsReportedAsFailed() {
        val whole = rgssadV1("Data\\Scripts.rxdata" to "scripts scripts scripts")
        // The last 10 bytes are cut off, so the only entry's data ends early.
        val archive = File(dir, "Game.rgssad").apply { writeBytes(whole.copyOf(whole.size - 10)) }
        val texts = extractWithProgress(archive)
        assertTrue(texts.contains(RuntimeEnvironment.getApplication().getString(R.string.native_rgssa_failed)))
    }

    @Test
    fun decryptsTheResourcesOfAnMvProject() {
        // A 16-byte key whose lowercase hex form is stored as encryptionKey in System.json.
        val key = ByteArray(16) { (it * 17 + 5).toByte() }
        val hex = key.joinToString("") { "%02x".format(it) }
        val www = File(dir, "game/www").apply { mkdirs() }
        File(www, "data").mkdirs()
        File(www, "data/System.json").writeText("""{"encryptionKey":"$hex","hasEncryptedImages":true,"hasEncryptedAudio":true}""")
        val header = byteArrayOf(0x52, 0x50, 0x47, 0x4D, 0x56, 0, 0, 0, 0, 3, 1, 0, 0, 0, 0, 0)
        // An encrypted file is the 16-byte header plus the content, with only the first 16 content
        // bytes XOR-ed with the key; a shorter file such as OggS has all its bytes XOR-ed.
        fun encrypt(plain: ByteArray) = header + ByteArray(plain.size) { i ->
            if (i < 16) (plain[i].toInt() xor key[i].toInt()).toByte() else plain[i]
        }
        // Longer than 16 bytes, so the unencrypted tail is checked too.
        val png = "\u0089PNG image bytes that run past sixteen".toByteArray()
        File(www, "img/pictures").mkdirs()
        File(www, "img/pictures/title.rpgmvp").writeBytes(encrypt(png))
        File(www, "audio/bgm").mkdirs()
        File(www, "audio/bgm/theme.rpgmvo").writeBytes(encrypt("OggS".toByteArray()))

        // Decryption writes each .rpgmvp as .png and each .rpgmvo as .ogg beside it, and sets both
        // flags in System.json to false.
        assertTrue(FileUtils.decryptProject(File(dir, "game").path, "rpgmmv"))
        assertArrayEquals(png, File(www, "img/pictures/title.png").readBytes())
        assertEquals("OggS", File(www, "audio/bgm/theme.ogg").readText())
        val system = org.json.JSONObject(File(www, "data/System.json").readText())
        assertFalse(system.getBoolean("hasEncryptedImages"))
        assertFalse(system.getBoolean("hasEncryptedAudio"))

        // Without a key nothing can be decrypted; other engines have no such resources.
        File(www, "data/System.json").writeText("{}")
        assertFalse(FileUtils.decryptProject(File(dir, "game").path, "rpgmmv"))
        assertFalse(FileUtils.decryptProject(File(dir, "game").path, "rpgmxp"))
    }
}
