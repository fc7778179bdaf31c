/*
 * Copies one child of a document tree into a local directory, and is applied to every child by
 * DocumentImporter's parallel copy methods. Mode 0 recurses into subdirectories through
 * copyFilesInParallel and copies files with SourceCopyTask mode 0 (Files.copy), retrying once.
 * Every other mode recurses through copyTreeInParallel and copies files through copyDocument's
 * streamed copy. Each subdirectory starts its own parallel stream, so nested directories may be
 * copied at the same time as their siblings.
 */
package app.documents

import androidx.documentfile.provider.DocumentFile
import java.io.File

class TreeCopyTask : (Any?) -> Unit {
    /**
     * The parent tree; any child with the same name is skipped rather than copied.
     */
    private val documentTree: DocumentFile
    private val importer: DocumentImporter
    private val targetFile: File
    private val mode: Int

    constructor(
        documentTree: DocumentFile,
        targetFile: File,
        importer: DocumentImporter,
        mode: Int
    ) {
        this.mode = mode
        this.documentTree = documentTree
        this.importer = importer
        this.targetFile = targetFile
    }

    override fun invoke(id: Any?) {
        // The stream passes untyped elements, and a null element matches no copy branch, so it
        // does nothing.
        val documentFile: DocumentFile? = id as DocumentFile?
        when (mode) {
            0 -> {
                val targetFile = this.targetFile
                val importer = this.importer
                if (documentFile?.name == ".") {
                    return
                } else if (documentFile?.name == documentTree.name) {
                    return
                } else if (documentFile?.isDirectory == true) {
                    // A blank name throws out of the stream's forEach and fails the whole parallel
                    // copy, possibly after other children have already been written.
                    if (documentFile.name.isNullOrBlank()) {
                        throw Exception("Document name is null.")
                    }
                    // isPlainName keeps the joined path inside targetFile; for example, a child
                    // named .. or a/b is skipped.
                    if (!isPlainName(documentFile.name)) {
                        return
                    }
                    val newTargetDir = File("${targetFile.absolutePath}/${documentFile.name}")
                    newTargetDir.mkdirs()
                    importer.copyFilesInParallel(documentFile.uri, newTargetDir)
                } else if (documentFile?.isFile == true) {
                    if (documentFile.name.isNullOrBlank()) {
                        throw Exception("Document name is null.")
                    }
                    if (!isPlainName(documentFile.name)) {
                        return
                    }
                    val newTargetDir = File("${targetFile.absolutePath}/${documentFile.name}")
                    val forceCopyStrategy =
                        SourceCopyTask(newTargetDir, importer, documentFile, 0)
                    // Retries once; a second exception propagates to the stream.
                    try {
                        forceCopyStrategy.invoke()
                    } catch (e: Exception) {
                        forceCopyStrategy.invoke()
                    }
                }
            }

            else -> {
                val targetFile = this.targetFile
                val importer = this.importer
                if (documentFile?.name == ".") {
                    return
                } else if (documentFile?.name == documentTree.name) {
                    return
                } else if (documentFile?.isDirectory == true) {
                    if (documentFile.name.isNullOrBlank()) {
                        throw Exception("Document name is null.")
                    }
                    if (!isPlainName(documentFile.name)) {
                        return
                    }
                    // The directory is created here, and copyTreeInParallel creates it again only
                    // if it is missing.
                    val newTargetDir = File("${targetFile.absolutePath}/${documentFile.name}")
                    newTargetDir.mkdirs()
                    importer.copyTreeInParallel(documentFile.uri, newTargetDir)
                } else if (documentFile?.isFile == true) {
                    if (documentFile.name.isNullOrBlank()) {
                        throw Exception("Document name is null.")
                    }
                    if (!isPlainName(documentFile.name)) {
                        return
                    }
                    val newTargetDir = File("${targetFile.absolutePath}/${documentFile.name}")
                    // copyDocument does its own single retry.
                    importer.copyDocument(documentFile, newTargetDir)
                }
            }
        }
    }

    private fun isPlainName(name: String?): Boolean =
        name != null && name != "." && name != ".." &&
            '/' !in name && File.separatorChar !in name


}
