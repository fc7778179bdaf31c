/*
 * Copies one DocumentFile into a local File using a chosen mode, for DocumentImporter.copyDocument
 * and TreeCopyTask.
 */
package app.documents

import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/**
 * mode picks the action. 1 copies through a stream, 0 uses Files.copy; loading a URL into the
 * activity's WebView is GameUrlLoadTask's. source and owner are cast back according to mode.
 */
class SourceCopyTask : () -> Any? {
    private val source: Any
    private val owner: Any
    private val targetFile: File
    private val mode: Int

    constructor(targetFile: File, owner: DocumentImporter, id: DocumentFile, mode: Int) {
        this.mode = mode
        source = id
        this.owner = owner
        this.targetFile = targetFile
    }

    /**
     * Returns Unit for mode 1, the byte count from Files.copy for mode 0, and Unit for any other
     * mode.
     */
    override fun invoke(): Any? {
        return when (mode) {
            1 -> {
                val importer = owner as DocumentImporter
                val id = source as DocumentFile
                // Creates any missing parent directories and an empty target first, so a failure
                // later still leaves a zero-length file behind.
                if (!targetFile.exists()) {
                    targetFile.parentFile?.mkdirs()
                    targetFile.createNewFile()
                }
                // Opening the output truncates an existing target before the input is opened, so a
                // null input stream still leaves the target empty.
                targetFile.outputStream().use { outputStream ->
                    val inputStream = importer.host.contentResolver.openInputStream(id.uri)
                        ?: throw Exception("One of the streams is null.")
                    inputStream.use {
                        val buffer = ByteArray(4096)
                        var bytesRead: Int
                        // read returns -1 at end of stream, and each pass writes only the
                        // bytesRead bytes filled, so a short last read copies no stale buffer
                        // data.
                        while ((inputStream.read(buffer).also { bytesRead = it }) != -1) {
                            outputStream.write(buffer, 0, bytesRead)
                        }
                    }
                }
            }

            0 -> {
                val importer = owner as DocumentImporter
                val id = source as DocumentFile
                if (!targetFile.exists()) {
                    targetFile.parentFile?.mkdirs()
                    targetFile.createNewFile()
                }
                // REPLACE_EXISTING is required because the target was just created; without it
                // Files.copy fails with FileAlreadyExistsException.
                importer.host.contentResolver.openInputStream(id.uri).use { input ->
                    Files.copy(
                        input,
                        targetFile.toPath(),
                        StandardCopyOption.REPLACE_EXISTING
                    )
                }
            }

            // Mode 2, loading the game's URL into an HTMLActivity, stands in GameUrlLoadTask.
            else -> Unit
        }
    }
}
