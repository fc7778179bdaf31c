/*
 * Packs a game folder into a zip archive, unpacks such an archive back into a folder, and reads a
 * game.cfg entry into a Game. Each public method is a suspend function that runs its work on
 * Dispatchers.IO. Unpacking walks the zip headers one at a time and checks each target path with
 * entryTarget before writing. It posts progress to the main thread and records failed entries
 * instead of stopping. Messages go both to Log.d and to logUtilsLog2 on JoiPlay.appContext, in
 * coroutines that are launched without being awaited and whose exceptions are discarded.
 */
package cyou.joiplay.joiplay.utilities

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.android.material.progressindicator.LinearProgressIndicator

import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.JoiPlay

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.progress.ProgressMonitor

object RGA {

    /**
     * Rejects entry names whose canonical path leaves dir. For example, "../x" under /games/a
     * resolves to /games/x, which neither equals nor starts with "/games/a/", so IOException is
     * thrown. The trailing separator also rejects a sibling such as /games/ab.
     */
    private fun entryTarget(dir: File, fileName: String): File {
        val basePath = dir.canonicalPath
        val target = File(dir.absolutePath + File.separator + fileName)
        val targetPath = target.canonicalPath
        // Equality allows a name that resolves to dir itself, such as ".".
        if (targetPath != basePath && !targetPath.startsWith(basePath + File.separator)) {
            throw IOException("Entry is outside of the target directory: $fileName")
        }
        return target
    }

    suspend fun extractFileAsync(
        uri: String,
        zF: ZipFile,
        destination: File
    ) = withContext(Dispatchers.IO) {
        RgaUtils.extractRgaFile(uri, zF, destination)
    }

    suspend fun getGameAsync(
        file: ZipFile
    ): Game? = withContext(Dispatchers.IO) {
        // Any exception while opening or reading game.cfg lands in the catch block, so the method
        // returns null.
        try {
            val entry = file.getFileHeader("game.cfg")
            val inputStream = file.getInputStream(entry)
            val br = BufferedReader(InputStreamReader(inputStream, "UTF-8"))

            var id = ""
            var title = ""
            var execFile = ""
            var icon = ""
            var version = ""
            var type = ""

            br.use {
                var line = br.readLine()
                while (line != null) {
                    if (line.contains("=")) {
                        // With limit 2, any further '=' stays in the value, so "title=A=B" gives
                        // the value "A=B". Keys are not trimmed, so "title = x" matches nothing.
                        // Unknown keys are ignored, and a repeated key keeps its last value.
                        val parts: List<String> = line.split("=", limit = 2)
                        val key = parts[0]
                        val value = parts[1]

                        when (key) {
                            "title" -> {
                                title = value
                            }
                            "id" -> {
                                id = value
                            }
                            "execFile" -> {
                                execFile = value
                            }
                            "icon" -> {
                                icon = value
                            }
                            "version" -> {
                                version = value
                            }
                            "type" -> {
                                type = value
                            }
                        }
                    }

                    line = br.readLine()
                }
            }

            // Games without an id in game.cfg get one derived from their title
            if (id.isBlank()) {
                id = LauncherUtils.makeUniqueId(title)
            }

            // The install folder is built from the final id, so a generated id also decides the
            // directory name.
            return@withContext Game(
                title = title,
                id = id,
                folder = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/JoiPlay/games/" + id,
                execFile = execFile,
                icon = icon,
                version = version,
                type = type,
                scoped = false,
            )
        }
        catch (e: Exception) {
            val msg = "RGA : " + Log.getStackTraceString(e)
            val c = JoiPlay.appContext!!;
            Log.d("JoiPlay", msg)
            // The log write is launched in its own scope and not awaited, so the method returns
            // without waiting for it.
            CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _ -> run { } }) {
                c.logUtilsLog2(msg)
            }
        }

        // Reached only after the catch block, because the try block returns through
        // return@withContext.
        null
    }

    suspend fun isValidAsync(
        zF: ZipFile
    ) = withContext(Dispatchers.IO) {
        RgaUtils.isValidRga(zF)
    }

    suspend fun rgaAsync(
        zF: ZipFile,
        dir: File,
        progressBar: LinearProgressIndicator?,
    ): Boolean = withContext(Dispatchers.IO) {
        // Returns false when dir is missing or when anything throws. Any existing archive file is
        // deleted first, so the archive is rebuilt from scratch.
        try {
            if (dir.exists()) {
                if (zF.file.exists()) {
                    zF.file.delete()
                }

                val parameters = ZipParameters()
                // Adds the contents of dir without dir itself as a top-level folder.
                parameters.isIncludeRootFolder = false

                // Makes addFolder return at once while zip4j works in the background. The loop
                // below then polls the monitor until it leaves BUSY, and sets the progress bar
                // directly from the IO thread.
                zF.isRunInThread = true

                zF.addFolder(dir, parameters)

                while (zF.progressMonitor.state == ProgressMonitor.State.BUSY) {
                    progressBar?.progress = zF.progressMonitor.percentDone
                }

                true
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    suspend fun unrgaAsync(
        context: Context,
        zF: ZipFile,
        dir: File,
        progressBar: LinearProgressIndicator?,
    ): Boolean = withContext(Dispatchers.IO) {
        // Returns false only when the archive file is missing. Otherwise it returns true, even if
        // entries failed.
        if (!dir.exists()) {
            dir.mkdirs()
        }

        val c = JoiPlay.appContext!!;

        if (!zF.file.exists()) {
            val msg = "RGA : File " + zF.file.getAbsolutePath() + " does not exists."
            Log.d("JoiPlay", msg)
            CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _ -> run { } }) {
                c.logUtilsLog2(msg)
            }
            return@withContext false
        } else {
            val msg = "RGA : Extracting " + zF.file.getName()
            Log.d("JoiPlay", msg)
            CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _ -> run { } }) {
                c.logUtilsLog2(msg)
            }
        }

        val mainHandler = Handler(Looper.getMainLooper())
        var percentage = 0f
        // Counted down for every extracted entry, so what remains is the number of failures
        var fileCount = zF.fileHeaders.size
        val errorFiles: MutableList<String> = mutableListOf()
        var totalProgress = 0f
        // The byte count from available() is the denominator for percentages. If it is 0, the
        // first ratio is NaN, and NaN.toInt() gives 0.
        val zipSize = zF.file.inputStream().use { it.available() }
        // Makes extractFile run synchronously, one entry at a time.
        zF.isRunInThread = false

        for (fileHeader in zF.fileHeaders) {
            var fileName = fileHeader.fileName

            if (!fileHeader.isFileNameUTF8Encoded) {
                fileName = String(
                    fileHeader.fileName.toByteArray(),
                    charset = Charsets.UTF_8
                )
            }

            // Computed before this entry's size is added, so it covers only earlier entries. For
            // example, after 300 of 1200 compressed bytes it is 25.
            percentage = (totalProgress / zipSize) * 100;

            try {
                if (fileHeader.isDirectory) {
                    entryTarget(dir, fileName).mkdirs()
                } else {
                    // Called only for its path check; the result is discarded, and a bad name
                    // throws before anything is written.
                    entryTarget(dir, fileName)
                    // Passing fileName as the new name writes the entry under the possibly
                    // re-decoded name.
                    zF.extractFile(fileHeader, dir.absolutePath, fileName)

                    // Wait until the current entry is fully extracted
                    while (zF.progressMonitor.state == ProgressMonitor.State.BUSY);

                    // Posted to the main looper because the progress bar is a view.
                    mainHandler.post { progressBar?.progress = percentage.toInt() }

                    totalProgress += fileHeader.compressedSize.toFloat()
                }

                // Directories also count down. Only entries that threw stay counted, so fileCount
                // ends equal to errorFiles.size.
                fileCount--
            } catch (e: Exception) {
                // Records the header's raw name, not the re-decoded one.
                errorFiles.add(fileHeader.fileName)

                val msg = "Could not extract : " + fileHeader.fileName + ". Exception : " + e.message;
                Log.d("JoiPlay", msg)
                CoroutineScope(
                    Dispatchers.IO
                ).launch(CoroutineExceptionHandler { _, _ -> run { } }) {
                    c.logUtilsLog2(msg)
                }
            }
        }

        if (errorFiles.isNotEmpty()) {
            val msg = "RGA : Could not extract " + errorFiles.size + " file(s)"
            Log.d("JoiPlay", msg)
            CoroutineScope(
                Dispatchers.IO
            ).launch(CoroutineExceptionHandler { _, _ -> run { } }) {
                c.logUtilsLog2(msg)
            }
        }

        val msg =
            "RGA : File " + zF.file.getAbsolutePath() + " extracted. Error count = " + fileCount
        Log.d("JoiPlay", msg)
        CoroutineScope(
            Dispatchers.IO
        ).launch(CoroutineExceptionHandler { _, _ -> run { } }) {
            c.logUtilsLog2(msg)
        }
        // The result is true even when some entries failed; failures show only in the logs.
        true
    }
}
