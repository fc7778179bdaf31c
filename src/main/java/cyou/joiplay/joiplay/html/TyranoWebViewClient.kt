/*
 * Steers loading for the Tyrano WebView. Every page start, except URLs containing "caching.html",
 * injects helper scripts before the page runs. These are the node wrapper files from external
 * storage when external modules are allowed, and three bundled assets otherwise. Local requests
 * are answered by ResourceInterceptor, and other web links open outside the app.
 */
package cyou.joiplay.joiplay.html

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.File

class TyranoWebViewClient(
    private val activity: TyranoActivity,
    private val resourceLoader: ResourceInterceptor
) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (url != null && url.contains("caching.html")) {
            super.onPageStarted(view, url, favicon)
            return
        }

        if (activity.settings.allowExternalModules) {
            // A read failure is logged and the page goes on without the wrapper. If node.js fails,
            // globals.js is skipped as well.
            val wrapperFile = File(Environment.getExternalStorageDirectory().absolutePath + "/JoiPlay/HTML/node_wrapper/node.js")
            val globalWrapperFile =  File(Environment.getExternalStorageDirectory().absolutePath + "/JoiPlay/HTML/node_wrapper/globals.js")
            try {
                view?.evaluateJavascript(wrapperFile.inputStream().bufferedReader()
                    .use { it.readText() },
                    null)

                view?.evaluateJavascript(globalWrapperFile.inputStream().bufferedReader()
                    .use { it.readText() },
                    null)
            } catch (exception: Exception) {
                Log.e(TAG, "Failed to inject node wrapper", exception)
            }
        } else {
            Log.d(TAG, "Injecting NWJS API")
            // Assets are evaluated in the order nwjsapi.js, globals.js, webgl.js. A missing asset
            // throws out of this callback, unlike the wrapper branch above.
            view?.evaluateJavascript(activity.assets.open("html/nwjsapi.js").bufferedReader()
                .use { it.readText() },
                null)

            view?.evaluateJavascript(activity.assets.open("html/globals.js").bufferedReader()
                .use { it.readText() },
                null)

            //WEBGL
            view?.evaluateJavascript(activity.assets.open("html/webgl.js").bufferedReader()
                .use { it.readText() },
                null)
        }
        super.onPageStarted(view, url, favicon)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        if (url.startsWith("file") or url.contains("127.0.0.1")) {
            return super.shouldOverrideUrlLoading(view, url)
        } else if (url.startsWith("http")) {
            activity.startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            })
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        // `!!` throws if the request or its URL is null. Local URLs, such as the index page
        // TyranoRunnable loads, are answered by resourceLoader; if it throws, default loading
        // takes over.
        val requestUrl = request?.url?.toString()!!
        return if (requestUrl.startsWith("file") or requestUrl.contains("127.0.0.1")) {
            try {
                resourceLoader.resolveResponse(requestUrl)
            } catch (exception: Exception) {
                super.shouldInterceptRequest(view, request)
            }
        } else {
            super.shouldInterceptRequest(view, request)
        }
    }

    companion object {
        private const val TAG = "TyranoActivity"
    }
}
