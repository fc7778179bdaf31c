package cyou.joiplay.joiplay.installer

import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref
import net.lingala.zip4j.model.FileHeader
import net.lingala.zip4j.progress.ProgressMonitor

/**
 * Extracts a single zip entry to a target directory and reports progress.
 *
 * @param target absolute path of the directory where entries are extracted
 * @param owner the ZipInstaller holding the ZipFile
 * @param extractedBytes running count of extracted compressed bytes
 * @param progressCallback receives the running count and the total size
 * @param totalSize size of the archive file
 */
class ZipEntryExtractor(
    private val target: String,
    private val owner: ZipInstaller,
    private val extractedBytes: Ref.LongRef,
    private val progressCallback: ProgressCallback,
    private val totalSize: Long
) : (Any?) -> Any? {
    /**
     * This may run concurrently from a parallel stream, with extractedBytes and owner.zipFile
     * shared between threads.
     */
    override fun invoke(entryObj: Any?): Any? {
        val entry = entryObj as FileHeader
        var internalFileName = entry.fileName

        if (!entry.isFileNameUTF8Encoded) {
            internalFileName = String(entry.fileName.toByteArray(), charset("UTF-8"))
        }

        // Names that resolve outside target, such as ../x, throw IOException before anything is
        // created or written.
        val entryFile = resolveInsideTarget(internalFileName)

        if (!entry.isDirectory) {
            owner.zipFile?.extractFile(entry, target, internalFileName)

            // This polls every 10 ms until zip4j's monitor leaves BUSY.
            while (owner.zipFile?.progressMonitor?.state === ProgressMonitor.State.BUSY) {
                // Use a small delay to prevent excessive polling
                Thread.sleep(10)
            }

            // Only files add to the count, and it counts compressed bytes so it is comparable with
            // the archive size. For example, a 3 MB entry in a 12 MB archive reports (3 MB, 12
            // MB).
            extractedBytes.element += entry.compressedSize

            progressCallback.invoke(extractedBytes.element, totalSize)
        } else {
            entryFile.mkdirs()
        }
        return Unit
    }

    /**
     * Canonical paths resolve .. and symlinks. Target itself is accepted, and the separator suffix
     * rejects a sibling such as /games/id2 for /games/id.
     */
    private fun resolveInsideTarget(name: String): File {
        val base = File(target).canonicalFile
        val resolved = File(base, name).canonicalFile
        if (resolved != base && !resolved.path.startsWith(base.path + File.separator)) {
            throw IOException("Zip entry is outside of the target directory: $name")
        }
        return resolved
    }
}
