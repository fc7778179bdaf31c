/*
 * Shows the activity's progress view while a page loads and decides where each link goes. Links
 * whose host passes Servers.isHost stay in the WebView, except joihub links, which are handed to
 * HubActivity.appLinkHandler and not loaded. Every other link is opened through an ACTION_VIEW
 * intent in another app.
 */
package cyou.joiplay.joiplay.hub

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import cyou.joiplay.joiplay.api.Servers

class HubWebViewClient(private val activity: HubActivity) : WebViewClient() {
    /**
     * Hides the progress view once a page has finished loading; onPageStarted shows it again for
     * the next load.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        activity.hubProgressView.visibility = View.INVISIBLE
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        activity.hubProgressView.visibility = View.VISIBLE
        super.onPageStarted(view, url, favicon)
    }

    /**
     * Request-based callback used from API 24; the String overload below covers older versions
     * with the same rules.
     */
    @TargetApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (request != null && Servers.isHost(request.url?.host, "hub.example")) {
            // The query may carry a verification token, so it is left out of the log
            Log.d("Hub", request.url.buildUpon().clearQuery().build().toString())
            // A joihub link reaches this point only if its host also passed the check above;
            // returning true stops the WebView from loading it.
            if (request.url.toString().startsWith("joihub://")) {
                HubActivity.appLinkHandler(activity, request.url)
                return true
            }
            // The base class returns false, so the WebView loads hub pages itself.
            return super.shouldOverrideUrlLoading(view, request)
        } else {
            // Links outside the hub are opened in an external app
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = request?.url
            }
            // Returning true after starting the intent keeps the WebView on the current page.
            activity.startActivity(intent)
            return true
        }
    }

    /**
     * Same routing as the request-based overload, with the URL parsed from its string form.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url != null && Servers.isHost(Uri.parse(url).host, "hub.example")) {
            // The query may carry a verification token, so it is left out of the log
            Log.d("Hub", Uri.parse(url).buildUpon().clearQuery().build().toString())
            if (url.startsWith("joihub://")) {
                HubActivity.appLinkHandler(activity, Uri.parse(url))
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        } else {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }
            activity.startActivity(intent)
            return true
        }
    }
}
