package app.documents

import androidx.documentfile.provider.DocumentFile
import cyou.joiplay.joiplay.html.HTMLActivity
import cyou.joiplay.joiplay.utilities.FileUtils2
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.jvm.internal.Ref

/**
 * mode picks the action. 1 copies through a stream, 0 uses Files.copy, and any other value loads a
 * URL into the activity's WebView. source and owner are cast back according to mode, so mode must
 * match the constructor that was used.
 */
class SourceCopyTask : () -> Any? {
    private val source: Any
    private val owner: Any
    private val targetFile: File
    private val mode: Int

    constructor(activity: HTMLActivity, file: File, executableFile: Ref.ObjectRef<String>) {
        owner = activity
        source = executableFile
        targetFile = file
        mode = 2
    }

    constructor(targetFile: File, owner: DocumentImporter, id: DocumentFile, mode: Int) {
        this.mode = mode
        source = id
        this.owner = owner
        this.targetFile = targetFile
    }

    override fun invoke(): Any? {
        return when (mode) {
            1 -> {
                val importer = owner as DocumentImporter
                val id = source as DocumentFile
                // The parent directories and an empty file are created first, so opening the
                // output stream does not fail on a missing folder.
                if (!targetFile.exists()) {
                    targetFile.parentFile?.mkdirs()
                    targetFile.createNewFile()
                }
                val outputStream = targetFile.outputStream()
                val inputStream = importer.host.contentResolver.openInputStream(id.uri)
                    ?: throw Exception("One of the streams is null.")
                // Only bytesRead bytes are written from each 4096-byte read. A final short read
                // of, say, 1000 bytes therefore adds no leftover buffer contents.
                val buffer = ByteArray(4096)
                var bytesRead: Int
                while ((inputStream.read(buffer).also { bytesRead = it }) != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                }
                inputStream.close()
                outputStream.close()
            }

            0 -> {
                val importer = owner as DocumentImporter
                val id = source as DocumentFile
                if (!targetFile.exists()) {
                    targetFile.parentFile?.mkdirs()
                    targetFile.createNewFile()
                }
                // REPLACE_EXISTING is required because the target was just created above. Without
                // it Files.copy would fail with FileAlreadyExistsException.
                Files.copy(
                    importer.host.contentResolver.openInputStream(id.uri),
                    targetFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING
                )
            }

            else -> {
                val flag = HTMLActivity.DEFAULT_FLAG
                val activity = owner as HTMLActivity
                val id = source as Ref.ObjectRef<String>
                // rpgmmv uses www/index.html when that file exists under targetFile. rpgmmz always
                // uses index.html. For other engines, an existing absolute path has the game
                // folder prefix removed, and a path relative to the game folder is used unchanged.
                // Every other case falls back to index.html. All URLs point at local port 4263.
                val executableFileUri = if (activity.engineType.contentEquals("rpgmmv")) {
                    if (File("${targetFile.absolutePath}/www/index.html").exists()) "http://127.0.0.1:4263/www/index.html" else "http://127.0.0.1:4263/index.html"
                } else if (activity.engineType.contentEquals("rpgmmz")) {
                    "http://127.0.0.1:4263/index.html"
                } else if (File(id.element).exists()) {
                    "http://127.0.0.1:4263/${
                        id.element.replace(
                            "${activity.game.folder}/",
                            ""
                        )
                    }"
                } else if (File("${activity.game.folder}${File.separator}${id.element}").exists()) "http://127.0.0.1:4263/${id.element}" else if (File(
                        "${activity.game.folder}/index.html"
                    ).exists()
                ) "http://127.0.0.1:4263/index.html" else "http://127.0.0.1:4263/index.html"
                FileUtils2.logToFile(activity.logfile, "Executable File URI = $executableFileUri")
                File(executableFileUri).name
                if (activity.engineType.contentEquals("rpgmmv")) "www/index.html" else "index.html"
                val webView = activity.webview
                // WebView calls must run on the thread that owns the WebView, so this branch must
                // be invoked there.
                webView.loadUrl(executableFileUri)
            }
        }
    }
}
