package cyou.joiplay.joiplay.html

import android.app.Activity
import android.webkit.JavascriptInterface
import app.options.DialogActions
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import config.HtmlConfig
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.R
import org.json.JSONArray
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * The "NWJSApi" JavaScript interface of the web players: the file calls html/nwjsapi.js and
 * html/node_wrapper/node.js make for a game's require('fs'), the blob downloads
 * (HtmlDownloadListener) and the game's quit. Every path must lie inside the save root: the
 * game's folder (primaryDir) with local saves on, else the app's own folder for the game.
 */
class HtmlGameFiles(
    private val activity: Activity,
    dir: File,
    game: Game,
    config: HtmlConfig?
) {
    val primaryDir: File? = dir
    val fallbackDir: File? = File(activity.getExternalFilesDir("") ?: activity.filesDir, game.id)
    val useAltDir: Boolean = config?.useLocalSaves ?: true
    private var cache: Map<String, String> = emptyMap()

    private val root: File
        get() = File(rootPath((if (useAltDir) primaryDir else fallbackDir)!!.absolutePath))

    /** The players hand over the interceptor's index once the game folder is cached. */
    fun setCache(cache: Map<String, String>) {
        this.cache = cache
    }

    /** A path of the page resolved inside the save root, or null when it leaves it. */
    private fun resolve(path: String): File? {
        val file = File(path.removePrefix("file://")).let { if (it.isAbsolute) it else File(root, path) }
        val canonical = file.canonicalFile
        val base = root.canonicalFile
        return if (canonical == base || canonical.startsWith(base)) canonical else null
    }

    /** The file itself, or the one the index holds under its case-insensitive key. */
    private fun existing(path: String): File? {
        val file = resolve(path) ?: return null
        if (file.exists()) return file
        return cache[ResourceInterceptor.normalizePath(file)]?.let { File(it) }?.takeIf { it.exists() }
    }

    @JavascriptInterface
    fun getRootPath(): String = root.absolutePath

    @JavascriptInterface
    fun existsSync(path: String): Boolean = existing(path) != null

    @JavascriptInterface
    fun isDirectory(path: String): Boolean = existing(path)?.isDirectory == true

    @JavascriptInterface
    fun readFileSync(path: String): String? = existing(path)?.takeIf { it.isFile }?.readText()

    @JavascriptInterface
    fun writeFileSync(path: String, data: String): Boolean {
        val file = resolve(path) ?: return false
        file.parentFile?.mkdirs()
        file.writeText(data)
        return true
    }

    @JavascriptInterface
    fun mkdirSync(path: String): Boolean = resolve(path)?.let { it.isDirectory || it.mkdirs() } ?: false

    @JavascriptInterface
    fun unlinkSync(path: String): Boolean = existing(path)?.delete() ?: false

    @JavascriptInterface
    fun renameSync(from: String, to: String): Boolean {
        val target = resolve(to) ?: return false
        return existing(from)?.renameTo(target) ?: false
    }

    @JavascriptInterface
    fun readdirSync(path: String): String =
        JSONArray(existing(path)?.list()?.sorted() ?: emptyList<String>()).toString()

    /**
     * Saves a download of the page (a data URL or plain text) into the save folder under a name
     * the user confirms; "undefined" (a blob without a name) leaves the name to the user.
     */
    @JavascriptInterface
    fun saveBlob(data: String, filename: String) {
        val name = Ref.ObjectRef<String>().apply { element = if (filename == "undefined") "" else filename }
        activity.runOnUiThread {
            MaterialDialog(activity)
                .title(R.string.html_save_file)
                .input(prefill = name.element) { dialog, text -> DialogCallback(name, 1).invoke(dialog, text) }
                .positiveButton(android.R.string.ok) { DialogActions(data, 1, this, name).invoke(it) }
                .negativeButton(android.R.string.cancel)
                .show()
        }
    }

    /** The game's exit (window.close, nw.App.quit, quit.html) closes the player. */
    @JavascriptInterface
    fun quit() {
        activity.runOnUiThread { activity.finish() }
    }

    companion object {
        /** The folder a game's saves are rooted at: the given folder without trailing separators. */
        fun rootPath(path: String): String = File(path).absolutePath.trimEnd(File.separatorChar)
    }
}
