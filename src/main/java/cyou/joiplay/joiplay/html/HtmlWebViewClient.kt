package cyou.joiplay.joiplay.html

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import cyou.joiplay.joiplay.utilities.logUtilsLog4

class HtmlWebViewClient(private val activity: HTMLActivity): WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // The caching page gets no injected scripts; the check matches anywhere in the URL.
        if(url?.contains("caching.html") == true){
            super.onPageStarted(view, url, favicon)
            return
        }
        activity.runOnUiThread(PageRunnable(activity, view, 0))
        super.onPageStarted(view, url, favicon)
    }
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        val url = request?.url?.toString() ?: ""
        // A null request yields an empty url, which fails both tests and gets default handling.
        if (url.startsWith("file") or url.contains("127.0.0.1")) {
            try {
                var resp: WebResourceResponse?
                if (activity.game.type.contentEquals("construct")) {
                    resp = activity.fileResponseFactory.openResource(url)
                } else {
                    resp = activity.fileResponseFactory.resolveResponse(url)
                }

                return resp
            } catch (e: Exception) {
                activity.logUtilsLog4(
                    activity.logfile,
                    e.stackTraceToString()
                )

                return super.shouldInterceptRequest(view, request)
            }
        } else {
            return super.shouldInterceptRequest(view, request)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        if (url.startsWith("file") or url.contains("127.0.0.1")) {
            return super.shouldOverrideUrlLoading(view, url)
        }

        // Returning true stops the webview from loading the link itself, after ACTION_VIEW hands
        // it to another app.
        if(url.startsWith("http")){
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            activity.startActivity(intent)
            return true}
        return super.shouldOverrideUrlLoading(view, url)
    }

}
