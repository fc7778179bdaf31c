package cyou.joiplay.joiplay.utilities

import org.json.JSONObject
import java.io.File

/**
 * A second decrypt of RPG Maker MV and MZ projects; the game menu's "decrypt resources"
 * (showMenuDecryptProject, decryptGame) uses FileUtils.decryptProject, which keeps the originals.
 * Encrypted files hold a 16-byte header, then the original bytes with the first 16 XOR-ed with the project's key (data/System.json "encryptionKey", 32 hex digits).
 * MV: .rpgmvp/.rpgmvo/.rpgmvm -> .png/.ogg/.m4a; MZ: .png_/.ogg_/.m4a_ -> .png/.ogg/.m4a.
 * Each decrypted file replaces its encrypted one, and System.json is marked as not encrypted.
 * True when the project was decrypted; false for other engines, a missing key or any failure.
 */
fun FileUtils2.decryptProject(folder: String, type: String): Boolean {
    val root = when (type) {
        // MV games keep their project under www/ when packaged for NW.js.
        "rpgmmv" -> if (File(folder, "www/data/System.json").exists()) File(folder, "www") else File(folder)
        "rpgmmz" -> File(folder)
        else -> return false
    }
    val systemFile = File(root, "data/System.json")
    if (!systemFile.exists()) return false
    return try {
        val system = JSONObject(systemFile.readText())
        val keyHex = system.optString("encryptionKey", "")
        if (keyHex.length < 32) return false
        val key = ByteArray(16) { i -> keyHex.substring(i * 2, i * 2 + 2).toInt(16).toByte() }
        val extensions = mapOf(
            "rpgmvp" to "png", "rpgmvo" to "ogg", "rpgmvm" to "m4a",
            "png_" to "png", "ogg_" to "ogg", "m4a_" to "m4a",
        )
        root.walkTopDown().filter { it.isFile && extensions.containsKey(it.extension.lowercase()) }.forEach { file ->
            val bytes = file.readBytes()
            if (bytes.size < HEADER_LENGTH) return@forEach
            val data = bytes.copyOfRange(HEADER_LENGTH, bytes.size)
            for (i in 0 until minOf(16, data.size)) {
                data[i] = (data[i].toInt() xor key[i].toInt()).toByte()
            }
            val target = File(file.parentFile, file.nameWithoutExtension + "." + extensions.getValue(file.extension.lowercase()))
            target.writeBytes(data)
            file.delete()
        }
        system.put("hasEncryptedImages", false)
        system.put("hasEncryptedAudio", false)
        systemFile.writeText(system.toString())
        true
    } catch (e: Exception) {
        cyou.joiplay.joiplay.JoiPlay.appContext.logUtilsLog2("Decrypt : ${android.util.Log.getStackTraceString(e)}")
        false
    }
}

private const val HEADER_LENGTH = 16
