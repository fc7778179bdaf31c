/*
 * Hosts the hub's games page in a WebView and handles the verification links that the page's
 * client passes back. onCreate configures the WebView and attaches HubWebViewClient, which calls
 * appLinkHandler for joihub links. appLinkHandler posts the token to the verify endpoint on an IO
 * coroutine, then switches to the UI thread to show a result dialog. On success, the dialog's
 * button reloads the page and posts a description of this device to the device endpoint. Any
 * exception in the verify coroutine is logged and then reported by HubCallback, whose dialog sends
 * the WebView back to the games page.
 */
package cyou.joiplay.joiplay.hub

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.core.os.LocaleListCompat
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.api.Servers
import cyou.joiplay.joiplay.utilities.postJson
import cyou.joiplay.joiplay.utilities.RuntimeDetector
import dialogs.SafeMaterialDialog
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Locale

class HubActivity : AppCompatActivity() {
    /**
     * Set in onCreate; the companion's handlers and HubWebViewClient read both views, so none of
     * them may run before onCreate.
     */
    lateinit var hubWebView: WebView
    lateinit var hubProgressView: RelativeLayout

    /**
     * Both URLs go through Servers.url; apiUrl is the base that appLinkHandler appends the user
     * and device paths to.
     */
    val gamesUrl = Servers.url("https://hub.example/app/games.html")
    val apiUrl = Servers.url("https://hub.example:4263/api")
    /**
     * Sent as the WebView's user agent for every page request.
     */
    val userAgent = "JoiPlay/120550"

    override fun onBackPressed() {
        // Back steps through the hub's own page history first and leaves the activity only when
        // there is nothing left to go back to.
        if (hubWebView.canGoBack()) {
            hubWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_hub)

        hubWebView = findViewById(R.id.hub_view)
        hubProgressView = findViewById(R.id.hub_progress)
        hubWebView.settings.domStorageEnabled = true
        // Attached before loadUrl so that the very first load already toggles the progress view
        // and routes links.
        hubWebView.webViewClient = HubWebViewClient(this)
        hubWebView.webChromeClient = object : WebChromeClient() {
            // Forwards page console output to logcat with its source and line, then lets the
            // default handling run.
            override fun onConsoleMessage(cm: ConsoleMessage?): Boolean {
                Log.d(
                    "HubActivity",
                    cm!!.message() + " from " + cm.sourceId() + " line " + cm.lineNumber()
                )
                return super.onConsoleMessage(cm)
            }
        }

        // The user agent and JavaScript are set before the first load, so the initial request
        // already carries them; network images and loads are explicitly left enabled.
        hubWebView.settings.apply {
            userAgentString = this@HubActivity.userAgent
            javaScriptEnabled = true
            loadsImagesAutomatically = true
            blockNetworkImage = false
            blockNetworkLoads = false
        }
        hubWebView.loadUrl(gamesUrl)
    }

    companion object {
        /**
         * Only the verify action is handled; any other action, or a null Uri, does nothing.
         */
        fun appLinkHandler(activity: HubActivity, data: Uri?) {
            val action = data?.getQueryParameter("action")
            if ("verify" == action) {
                // The handler logs an uncaught failure, and invokeOnCompletion below still
                // receives the same cause, so HubCallback also shows the failure dialog.
                CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, e ->
                    Log.e("HubActivity", "Verification request failed", e)
                }) {
                    // A missing token gives null, and org.json's put removes a key whose value is
                    // null, so the request then has no token field.
                    val token = data?.getQueryParameter("token")
                    val verifyURL = "${activity.apiUrl}/user/verify"
                    // Sent together with the token so the verification is tied to this device's
                    // Android ID.
                    val android_id = Settings.Secure.getString(
                        activity.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                    val json = JSONObject().apply {
                        put("token", token)
                        put("device_id", android_id)
                    }
                    // postJson is treated as returning the body text or null; null leads to the
                    // failure dialog at the end.
                    JoiPlay.httpClient.postJson(verifyURL, json).let {
                        if (it != null) {
                            val resp = JSONObject(it)
                            // isNull is true for an absent key or a JSON null, so {} and
                            // {"error":null} both count as success while {"error":"bad"} fails; a
                            // body that is not a JSON object throws here and reaches HubCallback.
                            if (!resp.isNull("error")) {
                                // Dialogs are shown on the UI thread because this block runs on an
                                // IO thread.
                                activity.runOnUiThread {
                                    val dialog = SafeMaterialDialog(activity)
                                    dialog.show {
                                        message(text = "Verification is failed. Please try again later.")
                                        positiveButton(
                                            text = "OK",
                                            click = openGamesPageFromFailure(activity)
                                        )
                                    }
                                }
                            } else {
                                activity.runOnUiThread {
                                    val dialog = SafeMaterialDialog(activity)
                                    dialog.show {
                                        message(text = "Account is verified.")
                                        positiveButton(
                                            text = "OK",
                                            click = { _: MaterialDialog ->
                                                activity.hubWebView.reload()

                                                // Registers this device for the verified account
                                                val deviceUtils = RuntimeDetector(activity)
                                                CoroutineScope(Dispatchers.IO).launch {
                                                    // The registration runs in its own IO coroutine,
                                                    // started from the button click; unlike the verify
                                                    // request, it reports nothing back to the UI, and
                                                    // the response of its post is not read.
                                                    val android_id = Settings.Secure.getString(
                                                        activity.contentResolver,
                                                        Settings.Secure.ANDROID_ID
                                                    )
                                                    val brand = Build.BRAND
                                                    val model = Build.MODEL
                                                    val sdk_int = Build.VERSION.SDK_INT
                                                    val activityManager = deviceUtils.context
                                                        .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                                                    val memoryInfo = ActivityManager.MemoryInfo()
                                                    activityManager.getMemoryInfo(memoryInfo)
                                                    // Total RAM in bytes from MemoryInfo.totalMem,
                                                    // turned into text by RuntimeDetector.formatSize.
                                                    val memory: String = RuntimeDetector.formatSize(memoryInfo.totalMem)
                                                    val statFs = StatFs(Environment.getDataDirectory().path)
                                                    // Total size of the data partition is block size
                                                    // times block count, e.g. 4096 bytes × 1,000,000
                                                    // blocks = 4,096,000,000 bytes before formatting.
                                                    val storage: String =
                                                        RuntimeDetector.formatSize(statFs.blockSizeLong * statFs.blockCountLong)
                                                    // All ABIs the device supports, comma separated in
                                                    // the platform's order, e.g. arm64-v8a,armeabi-v7a.
                                                    val abis = Build.SUPPORTED_ABIS.joinToString(",")
                                                    val gles_version: String = (deviceUtils.context
                                                        .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                                                        .deviceConfigurationInfo.glEsVersion
                                                    val configuration = Resources.getSystem().configuration
                                                    // From API 24 the configuration holds a locale list,
                                                    // while older versions expose a single locale; that
                                                    // locale is wrapped so both paths yield a
                                                    // LocaleListCompat.
                                                    val locales = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                        LocaleListCompat.wrap(configuration.locales)
                                                    } else {
                                                        LocaleListCompat.create(configuration.locale)
                                                    }
                                                    // Only the first, preferred locale is used; for an
                                                    // empty list it is null, and the language and
                                                    // country keys are then left out of the JSON.
                                                    val locale = locales[0]
                                                    // Names are rendered in English whatever the device
                                                    // language, e.g. Japanese and Japan.
                                                    val language: String? = locale?.getDisplayLanguage(Locale.ENGLISH)
                                                    val country: String? = locale?.getDisplayCountry(Locale.ENGLISH)
                                                    val json = JSONObject().apply {
                                                        // The token from the verification link is sent again
                                                        // here, as user_key.
                                                        put("user_key", token)
                                                        put("android_id", android_id)
                                                        put("brand", brand)
                                                        put("model", model)
                                                        put("sdk_int", sdk_int)
                                                        put("memory", memory)
                                                        put("storage", storage)
                                                        put("supported_abis", abis)
                                                        put("gles_version", gles_version)
                                                        put("language", language)
                                                        put("country", country)
                                                    }
                                                    JoiPlay.httpClient.postJson(
                                                        "${activity.apiUrl}/device/add",
                                                        json
                                                    )
                                                }
                                            }
                                        )
                                    }
                                }
                            }
                        } else {
                            // Reached when postJson gave no body.
                            activity.runOnUiThread {
                                val dialog = SafeMaterialDialog(activity)
                                dialog.show {
                                    message(text = "Verification is failed. Please try again later.")
                                    positiveButton(
                                        text = "OK",
                                        click = openGamesPageFromFailure(activity)
                                    )
                                }
                            }
                        }
                    }
                }.invokeOnCompletion(HubCallback(activity))
            }
        }

        /**
         * Click handler that sends the WebView back to the games URL; it is public so that
         * HubRunnable can use it.
         */
        fun openGamesPage(activity: HubActivity) =
            { _: MaterialDialog -> activity.hubWebView.loadUrl(activity.gamesUrl) }

        /**
         * Same action as openGamesPage, used by the failure dialogs inside appLinkHandler.
         */
        private fun openGamesPageFromFailure(activity: HubActivity) =
            { _: MaterialDialog -> activity.hubWebView.loadUrl(activity.gamesUrl) }
    }
}
