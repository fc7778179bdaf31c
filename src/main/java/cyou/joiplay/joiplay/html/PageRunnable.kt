/*
 * Runs one of two UI-thread jobs, chosen by kind. Kind 0 injects scripts into a starting
 * HTMLActivity page, with a WebView as payload. Any other kind loads an HTML String payload into a
 * TyranoActivity webview. The activity is cast to match, so the kind must fit the activity passed.
 */
package cyou.joiplay.joiplay.html

import android.app.Activity
import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PageRunnable(
    private val activity: Activity,
    private val payload: Any?,
    private val kind: Int
) : Runnable {
    override fun run() = when (kind) {
        0 -> {
            // Injects the compatibility scripts into the page that is starting.
            val webView = payload as WebView?
            val act = activity as HTMLActivity

            // Asset scripts are injected only with local saves on. External modules get the node
            // wrapper and its globals; otherwise nwjsapi.js, globals.js and webgl.js are loaded.
            if(act.useLocalSaves){
                if(act.allowExternalModules){
                    // If opening or evaluating either node wrapper asset fails, the error is
                    // ignored and the page continues without them.
                    try{
                    val assets = act.resources.assets
                    val nodeWrapperStream = assets.open("html/node_wrapper/node.js")
                    val globalsStream = assets.open("html/node_wrapper/globals.js")
                        webView?.evaluateJavascript(nodeWrapperStream.bufferedReader().use { it.readText() },null)
                        webView?.evaluateJavascript(globalsStream.bufferedReader().use { it.readText() },null)
                    }catch(_:Exception){

                    }

                }else{
                    webView?.evaluateJavascript(act.assets.open("html/nwjsapi.js").bufferedReader().use { it.readText() },null)
                    webView?.evaluateJavascript(act.assets.open("html/globals.js").bufferedReader().use { it.readText() },null)
                    webView?.evaluateJavascript(act.assets.open("html/webgl.js").bufferedReader().use { it.readText() },null)
                }
            }

            // For engine types containing rpgm or construct, injectNWJSAPI runs on
            // Dispatchers.Default without being awaited, so the page start doesn't wait for it.
            if(act.engineType.contains("rpgm") or act.engineType.contains("construct")){
            CoroutineScope(Dispatchers.Default).launch {
                act.injectNWJSAPI()}
            }
            Unit // Evaluate to Unit
        }
        else /* 1 */ -> {
            // Loads the HTML string into the Tyrano webview.
            val act = activity as TyranoActivity
            act.webview.loadDataWithBaseURL("http://127.0.0.1:4263/", payload as String, "text/html", "UTF-8", null);
        }

    }
}
