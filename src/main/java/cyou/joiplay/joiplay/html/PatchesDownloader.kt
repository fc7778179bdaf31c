/*
 * Downloads the patches JSON and saves its text into the given file, creating the file and its
 * folders first if missing.
 */
package cyou.joiplay.joiplay.html

import android.util.Log
import cyou.joiplay.joiplay.api.Servers
import java.io.File
import java.net.URL

class PatchesDownloader(private val overridesFile: File) {
    fun download()
    {
        try {
            // The text is fetched before the file is touched, so a failed download leaves the old
            // file as it was.
            val r = URL(Servers.url("https://downloads.example/assets/patches.json")).readText()

            if (!overridesFile.exists()) {
                if (!overridesFile.parentFile.exists())
                    overridesFile.parentFile.mkdirs()
                overridesFile.createNewFile()
            }
            overridesFile.writeText(r)

            Log.d("FileResponse", "Downloaded string overrides.")
        }
        catch (e: Exception)
        {
            // Failures are only printed, so callers get no sign of them.
            e.printStackTrace()
        }
    }

}
