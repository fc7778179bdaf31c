/*
 * Tests showMenuDecryptProject on RPG Maker folders built here. One helper writes data/System.json
 * with the encryption flags and, optionally, a key. Another makes an encrypted file: a 16-byte
 * header, then the plain bytes with their first 16 XOR-ed with the key. MV projects sit under www
 * and MZ projects in the game folder with an underscore extension. The plain file is written
 * beside the encrypted one and System.json's flags are cleared. A missing key or another engine
 * returns false.
 */
package cyou.joiplay.joiplay.adapters

import cyou.joiplay.commons.models.Game
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The game menu's "decrypt resources" entry (showMenuDecryptProject) on MV and MZ projects. */
@RunWith(RobolectricTestRunner::class)
class DecryptProjectTest {
    @get:Rule val tmp = TemporaryFolder()

    private val keyHex = "d41d8cd98f00b204e9800998ecf8427e"
    /**
     * Parses keyHex two digits at a time: byte i comes from characters 2i and 2i+1.
     */
    private val key = ByteArray(16) { keyHex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    /**
     * An 8-byte PNG signature plus 40 more bytes, long enough to hold the 16 XOR-ed bytes and an
     * untouched tail.
     */
    private val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10) +
        ByteArray(40) { it.toByte() }

    private fun encrypt(plain: ByteArray): ByteArray {
        // Five signature bytes plus 11 more make the 16-byte header, which the expected plain
        // output does not contain.
        val header = "RPGMV".toByteArray() + byteArrayOf(0, 0, 0, 0, 3, 1, 0, 0, 0, 0, 0)
        val body = plain.copyOf()
        // Only the first 16 bytes are XOR-ed and the rest stays plain, so plain must be at least
        // 16 bytes long.
        for (i in 0 until 16) body[i] = (body[i].toInt() xor key[i].toInt()).toByte()
        return header + body
    }

    private fun project(root: File, key: String?) {
        File(root, "data").mkdirs()
        val system = JSONObject().put("gameTitle", "T").put("hasEncryptedImages", true).put("hasEncryptedAudio", true)
        if (key != null) system.put("encryptionKey", key)
        File(root, "data/System.json").writeText(system.toString())
    }

    @Test
    fun mvProjectUnderWwwIsDecrypted() {
        val game = tmp.newFolder("mv")
        val www = File(game, "www")
        project(www, keyHex)
        File(www, "img/pictures").mkdirs()
        File(www, "img/pictures/title.rpgmvp").writeBytes(encrypt(png))

        assertTrue(showMenuDecryptProject(Game("T", "t", game.absolutePath, type = "rpgmmv")))

        assertArrayEquals(png, File(www, "img/pictures/title.png").readBytes())
        // Decryption leaves the encrypted original in place.
        assertTrue(File(www, "img/pictures/title.rpgmvp").exists())
        val system = JSONObject(File(www, "data/System.json").readText())
        assertFalse(system.getBoolean("hasEncryptedImages"))
        assertFalse(system.getBoolean("hasEncryptedAudio"))
        assertEquals("T", system.getString("gameTitle"))
    }

    @Test
    fun mzUsesTheUnderscoreExtensions() {
        val game = tmp.newFolder("mz")
        project(game, keyHex)
        File(game, "audio/bgm").mkdirs()
        val ogg = "OggS".toByteArray() + ByteArray(30) { (it * 3).toByte() }
        File(game, "audio/bgm/theme.ogg_").writeBytes(encrypt(ogg))

        assertTrue(showMenuDecryptProject(Game("T", "t", game.absolutePath, type = "rpgmmz")))
        assertArrayEquals(ogg, File(game, "audio/bgm/theme.ogg").readBytes())
    }

    @Test
    fun otherEnginesAndProjectsWithoutAKeyAreLeftAlone() {
        val game = tmp.newFolder("nokey")
        project(game, null)
        File(game, "img").mkdirs()
        File(game, "img/a.png_").writeBytes(encrypt(png))

        assertFalse(showMenuDecryptProject(Game("T", "t", game.absolutePath, type = "rpgmmz")))
        assertTrue(File(game, "img/a.png_").exists())
        // An engine other than MV or MZ returns false.
        assertFalse(showMenuDecryptProject(Game("T", "t", game.absolutePath, type = "renpy")))
    }
}
