/*
 * Performs one of two WebView start-up steps on the thread it is run on, chosen by mode.
 */
package cyou.joiplay.joiplay.html

import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

class TyranoRunnable(private val activity: TyranoActivity, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // Loads the page from the local address, which TyranoWebViewClient sends to its
                // resource interceptor. It then installs a window.onerror handler that logs the
                // message, URL, line and, when present, column and error object to the console,
                // and returns true so the error counts as handled.
                activity.webview.loadUrl("http://127.0.0.1:4263/index.html")
                activity.webview.evaluateJavascript(
                    
                    ("window.onerror = function(msg, url, line, col, error) { var extra = !col ? '' : '\\n" +
                            "column: ' + col; extra += !error ? '' : '\\n" +
                            "error: ' + error; console.log(\"Error: \" + msg + \"\\n" +
                            "url: \" + url + \"\\n" +
                            "line: \" + line + extra); var suppressErrorAlert = true; return suppressErrorAlert; };"),
                    null
                )
            }

            else -> {
                // Reads the game folder's index.html as UTF-8 and passes the open reader to
                // injectPlayerScript; it is not closed here. A missing file or any other exception
                // is only logged.
                try {
                    val filePath = "${activity.game.folder}${File.separator}index.html"
                    val file = File(filePath)

                    val stream = BufferedReader(InputStreamReader(FileInputStream(file), "UTF-8"))

                    activity.injectPlayerScript(stream)
                } catch (e: Exception) {
                    Log.d("JoiPlay", android.util.Log.getStackTraceString(e))
                }
            }
        }
    }
}
