package cyou.joiplay.joiplay.utilities

import android.content.Context
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.io.File
import java.util.zip.ZipFile

/**
 * Reads the catalog's game list from the metadata.zip that LauncherUtils.updateGameDb downloads
 * into the files directory: its games.json entry is a JSON list of GameEntry.
 */
object MetadataLoader {
    private val json = Json { ignoreUnknownKeys = true }

    /** The catalog's games; empty while no metadata has been downloaded or it can't be read. */
    @JvmStatic
    fun loadGameEntries(context: Context): List<GameEntry> {
        val file = File(context.filesDir, "metadata.zip")
        if (!file.isFile) return emptyList()
        return try {
            ZipFile(file).use { zip ->
                val entry = zip.getEntry("games.json") ?: return emptyList()
                val text = zip.getInputStream(entry).use { it.readBytes().toString(Charsets.UTF_8) }
                json.decodeFromString(ListSerializer(GameEntry.serializer()), text)
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
