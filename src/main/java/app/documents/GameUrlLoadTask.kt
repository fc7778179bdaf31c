/*
 * Turns the game's start page into a URL on the local server, chosen by engine type and by which
 * files exist on disk. It writes that URL to the activity's log file, then loads it into the
 * activity's WebView. One invoke call does all of this and returns Unit, the result of loadUrl.
 */
package app.documents

import cyou.joiplay.joiplay.html.HTMLActivity
import cyou.joiplay.joiplay.utilities.logUtilsLog4
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Loads the game's executable file, served on local port 4263, into the activity's WebView (the
 * mode-2 job once merged into SourceCopyTask).
 */
class GameUrlLoadTask : () -> Any? {
    private val source: Any
    private val owner: Any
    private val targetFile: File

    /**
     * The three arguments are stored untyped and cast back in invoke. targetFile is only used for
     * the www/index.html check.
     */
    constructor(activity: HTMLActivity, file: File, executableFile: Ref.ObjectRef<String>) {
        owner = activity
        source = executableFile
        targetFile = file
    }

    override fun invoke(): Any? {
        return run {
            val flag = HTMLActivity.DEFAULT_FLAG
            val activity = owner as HTMLActivity
            val id = source as Ref.ObjectRef<String>
            // The checks run in this order. rpgmmv tries targetFile/www/index.html, and rpgmmz
            // always uses index.html. Otherwise the executable path is used if it exists, with the
            // game folder prefix cut off (for example "/g/a/start.html" with folder "/g/a" becomes
            // ".../start.html"). Next comes the path relative to the game folder. Every remaining
            // case ends at index.html.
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
            activity.logUtilsLog4(activity.logfile, "Executable File URI = $executableFileUri")
            File(executableFileUri).name
            if (activity.engineType.contentEquals("rpgmmv")) "www/index.html" else "index.html"
            val webView = activity.webview
            // Loading comes after the log line, so the log records the URL before the WebView
            // starts on it.
            webView.loadUrl(executableFileUri)
        }
    }
}
