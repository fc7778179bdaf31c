package cyou.joiplay.joiplay.enigma

import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnigmaVBTest {
    private lateinit var dir: File

    @Before
    fun setUp() {
        dir = Files.createTempDirectory("enigma").toFile()
    }

    private fun le(size: Int) = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)

    /** A PE header whose one section, .enigma1, starts right after it. */
    private fun pe(): ByteArray {
        val table = 0x40 + 24 + 0xE0
        val b = le(table + 40)
        b.put("MZ".toByteArray()).putInt(0x3c, 0x40)
        b.position(0x40)
        b.put("PE\u0000\u0000".toByteArray()).putShort(0x14c).putShort(1)
        b.position(0x40 + 20)
        b.putShort(0xE0.toShort())
        b.position(table)
        b.put(".enigma1".toByteArray())
        b.putInt(table + 20, table + 40)
        return b.array()
    }

    /**
     * One entry of the table as EnigmaVB reads it: object count and a byte, a skipped byte, the
     * UTF-16LE name ending in NUL, 00 00 00 and the type, then the type's record.
     */
    private fun entry(name: String, type: Int, children: Int = 0, size: Int = 0): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(le(2).putShort(children.toShort()).array())
        out.write(0); out.write(0)
        out.write(name.toByteArray(Charsets.UTF_16LE)); out.write(0); out.write(0)
        out.write(byteArrayOf(0, 0, 0, type.toByte()))
        if (type == 2) {
            val record = le(53)
            record.position(2)
            record.putInt(size)
            record.position(49)
            record.putInt(size)
            out.write(record.array())
            out.write(ByteArray(12))
        } else {
            out.write(ByteArray(37))
        }
        return out.toByteArray()
    }

    /** An Enigma Virtual Box executable holding Game.ini and data/a.txt in its default folder. */
    private fun packed(): ByteArray {
        val table = entry("%DEFAULT FOLDER%", 3, children = 2) + entry("Game.ini", 2, size = 6) +
            entry("data", 3, children = 1) + entry("a.txt", 2, size = 3)
        val header = le(64 + 16 + 11)
        header.put("EVB\u0000".toByteArray())
        header.position(64)
        header.putInt(27 + table.size).putLong(0).putInt(4)
        return pe() + header.array() + table + ByteArray(4) + "[Game]".toByteArray() + "abc".toByteArray()
    }

    @Test
    fun extractsTheFilesOfAVirtualBox() {
        val exe = File(dir, "game.exe").apply { writeBytes(packed()) }
        val out = File(dir, "out")
        assertTrue(EnigmaVB(exe.path).extract(out.path))
        assertEquals("[Game]", File(out, "Game.ini").readText())
        assertEquals("abc", File(out, "data/a.txt").readText())
    }

    @Test
    fun otherFilesAreNotExtracted() {
        // Callers go on to the Flash projector and the cabinet when this fails.
        val plain = File(dir, "plain.exe").apply { writeBytes(pe() + ByteArray(100)) }
        assertFalse(EnigmaVB(plain.path).extract(File(dir, "out").path))
        val notExe = File(dir, "game.bin").apply { writeBytes(packed()) }
        assertFalse(EnigmaVB(notExe.path).extract(File(dir, "out2").path))
        assertFalse(EnigmaVB(File(dir, "missing.exe").path).extract(File(dir, "out3").path))
    }
}
