/*
 * Copies a document tree picked through the storage framework into a local directory, and routes
 * picker results to callbacks. The copy runs either depth-first on the calling thread or spread
 * over parallel streams. copyTree recurses into itself. The parallel methods hand each child to a
 * TreeCopyTask, which calls back into this importer for subdirectories and files. Single files are
 * written by SourceCopyTask, and host serves as the Context for resolving every Uri.
 */
package app.documents

import android.content.Intent
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import app.logging.ErrorLogger
import app.results.ResultHandler
import androidx.appcompat.app.AppCompatActivity
import java.io.File

class DocumentImporter(val host: AppCompatActivity) {
    var treePickedCallback: (Uri) -> Unit = ErrorLogger(3)
    var cancelCallback: () -> Unit = ResultHandler(6)
    var filePickedCallback: (Uri) -> Unit = ErrorLogger(4)
    val dirPickedCallback: ErrorLogger = ErrorLogger(5)

    fun copyDocument(documentFile: DocumentFile, target: File) {
        // Mode 1 streams the bytes through a 4096-byte buffer; a failure is retried exactly once,
        // and a second failure propagates to the caller.
        val forceCopyStrategy =
            SourceCopyTask(
                target,
                this,
                documentFile,
                1
            )
        try {
            forceCopyStrategy.invoke()
        } catch (e: Exception) {
            forceCopyStrategy.invoke()
        }
    }


    fun copyTree(documentTree: Uri?, target: File) {
        // A null Uri, or one that fromTreeUri cannot resolve, fails before any directory is
        // created.
        val documentFile =
            documentTree?.let { DocumentFile.fromTreeUri(host, it) }
                ?: throw Exception("One of the Uris are null.")
        if (!target.exists()) {
            target.mkdirs()
        }
        val files = documentFile.listFiles().toList()
        // Skips a '.' entry and any child whose name equals the tree's own name, so a child saves
        // inside the tree saves is not copied at all.
        files?.forEach { child ->
            if (child?.name == ".") {
                return@forEach
            } else if (child?.name == documentFile.name) {
                return@forEach
            } else if (child?.isDirectory == true) {
                // A blank name aborts the whole copy and leaves the entries copied so far in
                // place.
                if (child.name.isNullOrBlank()) {
                    throw Exception("Document name is null.")
                }
                if (!isPlainName(child.name)) {
                    return@forEach
                }
                val newTargetDir = File("${target.absolutePath}/${child.name}")
                newTargetDir.mkdirs()
                this.copyTree(child.uri, newTargetDir)
            } else if (child?.isFile == true) {
                if (child.name.isNullOrBlank()) {
                    throw Exception("Document name is null.")
                }
                if (!isPlainName(child.name)) {
                    return@forEach
                }
                val newTargetDir = File("${target.absolutePath}/${child.name}")
                this.copyDocument(child, newTargetDir)
            }
        }
    }

    /**
     * Rejects names that would point outside target once appended to its path: '.', '..', and
     * anything that contains '/' or the platform separator.
     */
    private fun isPlainName(name: String?): Boolean =
        name != null && name != "." && name != ".." &&
            '/' !in name && File.separatorChar !in name

    fun copyTreeInParallel(documentTree: Uri?, target: File) {
        val documentFile =
            documentTree?.let { DocumentFile.fromTreeUri(host, it) }
                ?: throw Exception("One of the Uris are null.")
        if (!target.exists()) {
            target.mkdirs()
        }
        val files = documentFile.listFiles().toList()
        val task: (DocumentFile) -> Unit = TreeCopyTask(documentFile, target, this, 1)
        // In mode 1, each child's subdirectories recurse through copyTreeInParallel and its files
        // go through copyDocument; the call returns only after the stream's forEach has finished.
        files?.parallelStream()
            ?.forEach(task)
    }

    fun copyFilesInParallel(documentTree: Uri?, target: File) {
        val documentFile =
            documentTree?.let { DocumentFile.fromTreeUri(host, it) }
                ?: throw Exception("One of the Uris are null.")
        if (!target.exists()) {
            target.mkdirs()
        }
        val files = documentFile.listFiles().toList()
        val task: (DocumentFile) -> Unit = TreeCopyTask(documentFile, target, this, 0)
        // Mode 0 recurses through copyFilesInParallel and copies files with Files.copy.
        files?.parallelStream()
            ?.forEach(task)

    }

    fun onActivityResult(intent: Int, dir: Int, resultData: Intent?) {
        // dir is the activity result code. -1 (RESULT_OK) forwards the returned Uri to the
        // callback for the request code. 0 (RESULT_CANCELED) runs cancelCallback only for 61715. A
        // missing Uri or any other code does nothing.
        when (dir) {
            -1 -> when (intent) {
                61715 -> resultData?.data?.let { url -> treePickedCallback.invoke(url) }
                61469 -> resultData?.data?.let { url -> filePickedCallback.invoke(url) }
                23166 -> resultData?.data?.let { url -> dirPickedCallback.invoke(url) }
                else -> Unit
            }

            0 -> when (intent) {
                61715 -> cancelCallback.invoke()
                else -> Unit
            }

            else -> Unit
        }
    }

    companion object
}
