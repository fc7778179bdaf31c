package cyou.joiplay.joiplay.installer

import android.os.Build
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlin.jvm.internal.Ref
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.progress.ProgressMonitor

/**
 * Extracts a zip file to a target directory, reporting progress per entry.
 * Entries are extracted one at a time on the calling thread.
 */
class ZipInstaller {
    /**
     * This must be set before extract. When it is null, extract does nothing.
     */
    var zipFile: ZipFile? = null
    var manifest: Manifest? = null

    fun extract(
        target: String,
        progressCallback: ProgressCallback
    ) {
        val fileHeaders = zipFile?.fileHeaders
        // The archive size is the available() count of a fresh stream, or 0 when there is no file.
        val totalSize =
            zipFile
                ?.file
                ?.let { FileInputStream(it).use { stream -> stream.available().toLong() } }
                ?: 0L
        val processedSize = Ref.LongRef()

        // Extraction is synchronous, so each extractFile call finishes its entry before progress
        // is counted.
        zipFile?.isRunInThread = false

        // On API 26 and above, entries go through ZipEntryExtractor in order, one at a time on the
        // calling thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            fileHeaders?.stream()?.forEach(
                InstallerConsumer(
                    ZipEntryExtractor(target, this, processedSize, progressCallback, totalSize)
                )
            )
        } else {
            // These are the same per-entry steps as ZipEntryExtractor, run one at a time on the
            // calling thread.
            fileHeaders?.forEach { fileHeader ->
                var internalFileName = fileHeader.fileName

                if (!fileHeader.isFileNameUTF8Encoded) {
                    internalFileName = String(fileHeader.fileName.toByteArray(), charset("UTF-8"))
                }

                // The path is checked before any directory is created or any file is extracted.
                val entryFile = resolveInsideTarget(target, internalFileName)

                if (fileHeader.isDirectory) {
                    entryFile.mkdirs()
                } else {
                    zipFile?.extractFile(fileHeader, target, internalFileName)

                    while (zipFile?.progressMonitor?.state === ProgressMonitor.State.BUSY) {
                        // Use a small delay to prevent excessive polling
                        Thread.sleep(10)
                    }

                    processedSize.element += fileHeader.compressedSize

                    progressCallback.invoke(processedSize.element, totalSize)
                }
            }
        }
    }

    /**
     * This is the same check as ZipEntryExtractor. For target /a/g, both ../x (which resolves to
     * /a/x) and /a/g2/x throw.
     */
    private fun resolveInsideTarget(target: String, name: String): File {
        val base = File(target).canonicalFile
        val resolved = File(base, name).canonicalFile
        if (resolved != base && !resolved.path.startsWith(base.path + File.separator)) {
            throw IOException("Zip entry is outside of the target directory: $name")
        }
        return resolved
    }
}
