/*
 * Handles RGA packages as zip4j archives: checking validity, reading game metadata from the
 * encrypted_files/Game.rgss3a entry, extracting entries and repacking. The suspend functions do
 * file work on the IO dispatcher and switch to the main dispatcher only to update the progress
 * indicator, which is a view.
 */
package cyou.joiplay.joiplay.utilities

import cyou.joiplay.joiplay.JoiPlay
import android.content.Context
import android.util.Log
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.gson.Gson
import cyou.joiplay.commons.models.Game
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.CompressionMethod
import net.lingala.zip4j.progress.ProgressMonitor

object RgaUtils {
    suspend fun rgaAsync(
        file: ZipFile,
        destinationFile: File,
        progressIndicator: LinearProgressIndicator,
    ) =
        withContext(Dispatchers.IO) {
            // The repacked output sits beside the source, named after its full path plus .zip.
            val archive = File(file.file.absolutePath + ".zip")

            withContext(Dispatchers.Main) {
                progressIndicator.isIndeterminate = false
                // Resetting to a determinate zero first clears any earlier progress before the bar
                // spins indeterminately for the rest of the work.
                progressIndicator.progress = 0

                progressIndicator.isIndeterminate = true
            }
            // This removes the entry from the source archive itself, not from a copy.
            file.removeFile("encrypted_files")

            val parameters =
                ZipParameters().apply {
                    // STORE copies the file into the archive without compression.
                    compressionMethod = CompressionMethod.STORE
                }

            val distFile = ZipFile(archive)
            distFile.addFile(destinationFile, parameters)
            distFile.close()
        }

    suspend fun unrgaAsync(
        context: Context,
        file: ZipFile,
        destinationFile: File,
        progressIndicator: LinearProgressIndicator,
    ) =
        withContext(Dispatchers.IO) {
            // The indicator is a view: it is set on the main thread.
            withContext(Dispatchers.Main) {
                progressIndicator.isIndeterminate = false
                progressIndicator.progress = 0
            }
            // The entry is written into destinationFile's parent folder under destinationFile's
            // name rather than its name in the archive.
            file.extractFile(
                "encrypted_files/Game.rgss3a",
                destinationFile.parentFile?.absolutePath,
                destinationFile.name,
            )
            withContext(Dispatchers.Main) { progressIndicator.isIndeterminate = true }
        }

    fun isValidRga(zF: ZipFile): Boolean {
        return try {
            // Any exception while checking is logged and treated as an invalid archive.
            zF.isValidZipFile
        } catch (e: Exception) {
            JoiPlay.appContext.logUtilsLog2("RGA : ${Log.getStackTraceString(e)}")
            false
        }
    }

    suspend fun getGameAsync(file: ZipFile) =
        withContext(Dispatchers.IO) {
            return@withContext file.getInputStream(file.getFileHeader("encrypted_files/Game.rgss3a"))
                .let { inputStream ->
                    inputStream.buffered().use {
                        var temp = FileReader.readUntilAscii(it)
                        // The markers are stripped so only JSON remains, e.g.
                        // |START_RPGMContent|{...},Game.rgss3a becomes {...}, which Gson maps onto
                        // Game.
                        temp = temp.replace(",Game.rgss3a", "").replace("|START_RPGMContent|", "")
                        return@use temp
                    }
                }
                .let { temp -> Gson().fromJson(temp, Game::class.java) }
        }

    fun extractRgaFile(
        uri: String,
        zF: ZipFile,
        destination: File,
    ): Boolean {
        if (!zF.file.exists()) {
            JoiPlay.appContext.logUtilsLog2("RGA : File ${zF.file.absolutePath} does not exists.")
            return false
        }

        // A stale copy is deleted and the parent folder created; the entry then keeps its archive
        // path under that folder.
        if (destination.exists()) destination.delete()
        if (!destination.parentFile.exists()) destination.parentFile.mkdirs()

        try {
            // A fresh ZipFile on the same file has its own progress monitor, so extraction is not
            // blocked by another operation still running on zF.
            if (zF.progressMonitor.state == ProgressMonitor.State.BUSY) {
                JoiPlay.appContext.logUtilsLog2("RGA : Zip4j is busy. Creating new ZipFile to extract file.")
                ZipFile(zF.file).extractFile(
                    uri,
                    destination.parentFile.absolutePath,
                )
            } else {
                zF.extractFile(
                    uri,
                    destination.parentFile.absolutePath,
                )
            }
        } catch (e: Exception) {
            // Failures are logged and reported as false instead of thrown.
            JoiPlay.appContext.logUtilsLog2("RGA : ${Log.getStackTraceString(e)}")
            return false
        }

        JoiPlay.appContext.logUtilsLog2("RGA : File ${destination.absolutePath} extracted.")
        return true
    }
}
