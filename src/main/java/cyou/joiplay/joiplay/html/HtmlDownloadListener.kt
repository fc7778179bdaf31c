/*
 * Handles downloads started in the game webview. http and https URLs are queued in the system
 * DownloadManager, saved to the public Downloads folder with a visible notification. Blob URLs are
 * read back inside the page and passed to NWJSApi.saveBlob as a base64 data URL.
 */
package cyou.joiplay.joiplay.html

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.webkit.DownloadListener
import android.webkit.URLUtil
import org.json.JSONObject

class HtmlDownloadListener(private val activity: HTMLActivity):
    DownloadListener {


    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        // Any URL beginning with http, https included, takes this branch; URLs matching neither
        // http nor blob are dropped without notice.
        if(url.startsWith("http") or url.startsWith("https")){
            val dr = DownloadManager.Request(Uri.parse(url))
            dr.allowScanningByMediaScanner()
            dr.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            // The file name comes from the content disposition, the URL path and the mime type,
            // e.g. ".../files/game.zip" gives "game.zip".
            dr.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype))
            val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            dm.enqueue(dr)
        }else if(url.startsWith("blob")){
            Log.d("HTMLActivity",url);
            // JSONObject.quote turns the URL into a JS string literal. The blob is fetched by XHR
            // inside the page because a blob URL only resolves in the document that made it. On
            // status 200, FileReader converts it to a data URL, saved with the name 'undefined';
            // other statuses are ignored.
            activity.webview.evaluateJavascript("var xhr = new XMLHttpRequest();xhr.open('GET', ${JSONObject.quote(url)}, true);xhr.setRequestHeader('Content-type','*/*');xhr.responseType = 'blob';xhr.onload = function(e) {    if (this.status == 200) {        var blobdata = this.response;        var reader = new FileReader();        reader.readAsDataURL(blobdata);        reader.onloadend = function() {            var base64data = reader.result;            NWJSApi.saveBlob(base64data, 'undefined');            console.log('blob wrote')        }    }};xhr.send();",null)
        }
    }
}
