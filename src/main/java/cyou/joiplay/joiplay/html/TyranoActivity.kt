/*
 * Runs an HTML game of the Tyrano kind inside a fullscreen WebView, with gamepad and key-mapping
 * input layered over it. onCreate decodes the game and its settings from the intent, wires a
 * GamePadActivity and KeyMapper to TyranoKeyHandler instances, and configures the WebView. It then
 * loads a caching page while the game folder is cached on an IO coroutine, and TyranoCallback
 * receives the completion. Key and motion events go to the gamepad layer first and reach the
 * platform only when it declines them. injectPlayerScript rewrites a page's HTML and hands it to
 * PageRunnable on the UI thread.
 */
package cyou.joiplay.joiplay.html

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.view.inputmethod.BaseInputConnection
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout

import android.view.WindowInsetsController
import androidx.core.view.WindowCompat

import config.HtmlConfig

import cyou.joiplay.commons.models.Game
import cyou.joiplay.joipad.GamePadActivity
import cyou.joiplay.joipad.KeyMapProfile
import cyou.joiplay.joipad.KeyMapProfileJson
import cyou.joiplay.joipad.KeyMapper
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.FileUtils

import app.config.GlobalStore
import dialogs.SafeMaterialDialog
import theme.ThemeOverlays
import kotlinx.serialization.json.Json
import timing.ActionCallback

import java.io.BufferedReader
import java.io.File
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TyranoActivity : Activity() {
    companion object {
        const val DEFAULT_CODE = 0
    }

    lateinit var joiPad: GamePadActivity
    lateinit var game: Game

    val settings: HtmlConfig = HtmlConfig().apply {
        screenTimeout = 0
        cheats = true
        allowExternalModules = false
    }

    /**
     * Key map profile shared by joiPad and keyMapper; filled from the intent's settings JSON
     * before either is wired up.
     */
    val settingsStore = KeyMapProfile()

    lateinit var webview: WebView
    lateinit var webLay: RelativeLayout
    /**
     * The first onResume after creation only sets this flag, so webview.onResume is called only on
     * later resumes that follow an onPause.
     */
    var hasResumed = false

    /**
     * Stays null unless screenTimeout is positive, which is why onDestroy and joiPad receive it as
     * nullable.
     */
    var timerController: ActionCallback? = null

    @SuppressLint(
        "SourceLockedOrientationActivity",
        "SetJavaScriptEnabled",
        "ClickableViewAccessibility",
    )
    public override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        window.apply {
            // Below API 30 the legacy immersive flags are used; from 30 on the insets controller
            // hides the system bars and lets a swipe show them briefly.
            if (Build.VERSION.SDK_INT < 30) {
                decorView.systemUiVisibility =
                        (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            } else {
                WindowCompat.setDecorFitsSystemWindows(this, false)
                decorView.windowInsetsController!!.hide(WindowInsets.Type.systemBars())
                decorView.windowInsetsController!!.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }

        ThemeOverlays.applyOverlays(this, GlobalStore.getSettings().themeConfig)

        // The system locale is reduced to its language alone, so a system locale of French with a
        // region becomes plain French; this runs before super.onCreate and setContentView so the
        // layout inflates with the updated resources.
        val configuration = Configuration(resources.configuration)
        // set locale
        val locale = Locale(Resources.getSystem().configuration.locale.language)
        Locale.setDefault(locale)
        configuration.setLocale(locale)
        baseContext.resources.updateConfiguration(configuration, baseContext.resources.displayMetrics)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.tyrano)

        webLay = findViewById(R.id.webLayout)

        webview = findViewById(R.id.mainWebView)

        // Get the game
        game = Json.decodeFromString(Game.serializer(), intent.getStringExtra("game")!!)

        // Any failure here is only logged and the initializer defaults remain; loadConfiguration
        // runs only after readSettings succeeds, so values from configuration.json are applied
        // last.
        try {
            val json = intent.getStringExtra("settings")
            KeyMapProfileJson.loadFromSettingsJson(settingsStore, json!!)
            settings.readSettings(json)
            loadConfiguration()
        } catch (e: Exception) {
            Log.d("TyranoActivity", Log.getStackTraceString(e))
        }

        if (settings.screenTimeout > 0) {
            timerController =
                ActionCallback(this, settings.screenTimeout)
        }

        // The profile, mapper and cheat flag are set before loadGame and attach; the handler and
        // both key senders each get their own TyranoKeyHandler.
        joiPad = GamePadActivity()

        joiPad.activity = this
        joiPad.keyMapProfile = settingsStore

        val keyMapper = KeyMapper()
        keyMapper.profile = settingsStore
        joiPad.keyMapper = keyMapper

        joiPad.cheatsEnabled = settings.cheats

        joiPad.loadGame(game)
        joiPad.keyHandler = TyranoKeyHandler(this)

        keyMapper.keyDownSender = TyranoKeyHandler(this)
        keyMapper.keyUpSender = TyranoKeyHandler(this)

        joiPad.attach(this, webLay)

        // Assigned after attach and may be null when no screen timeout is configured.
        joiPad.actionCallback = timerController

        val gameFolder = game.folder
        FileUtils.checkFolder(game.folder)

        val folderPath = JoiPlay.externalFilesDir!!.absolutePath +
                File.separator + game.id

        webview.layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
        webview.layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT

        BaseInputConnection(webview, true)
        val webSettings = webview.settings

        webSettings.blockNetworkImage = false
        webSettings.blockNetworkLoads = false
        webSettings.loadsImagesAutomatically = true

        webSettings.allowFileAccess = true

        // 启用Content URL
        webSettings.allowContentAccess = true
        webSettings.allowFileAccessFromFileURLs = true
        webSettings.builtInZoomControls = true
        webSettings.domStorageEnabled = true
        webSettings.loadsImagesAutomatically = true
        webSettings.mediaPlaybackRequiresUserGesture = false

        webSettings.javaScriptEnabled = true
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setSupportZoom(false)
        webSettings.displayZoomControls = false
        webSettings.allowUniversalAccessFromFileURLs = true

        // Restores the WebView history saved by onSaveInstanceState when the activity is
        // recreated.
        if (savedInstanceState != null) {
            webview.restoreState(savedInstanceState)
        }

        val indexFile = File(game.folder)
        val gameFolderPath = game.folder

        var userAgent = webview.settings.userAgentString
        // With external modules allowed, the user agent is replaced by a fixed desktop-style
        // string ending in TyranoElectron; otherwise ";tyranoplayer-android-1.0" is appended to
        // the WebView default.
        userAgent = if (settings.allowExternalModules) {
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) JoiPlay/96.0.4664.45" +
                    " Safari/537.36 TyranoElectron"
        } else {
            userAgent + ";tyranoplayer-android-1.0"
        }
        webview.settings.userAgentString = userAgent

        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccessFromFileURLs = true
        webSettings.allowUniversalAccessFromFileURLs = true
        webSettings.domStorageEnabled = true
        webSettings.mediaPlaybackRequiresUserGesture = false
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.loadsImagesAutomatically = true

        webview.clearCache(true)

        // The cheat menu follows settings.cheats and the node wrapper follows
        // allowExternalModules, the same switch that chose the user agent.
        val fileResponseFactory = ResourceInterceptor(this, game.folder, game.type)
        fileResponseFactory.cheatMenuEnabled = settings.cheats
        fileResponseFactory.copyTextEnabled = false
        fileResponseFactory.nodeWrapperEnabled = settings.allowExternalModules
        webview.webViewClient = TyranoWebViewClient(this, fileResponseFactory)
        // Only the caching page is loaded here; the game page is not loaded in this method.
        webview.loadUrl("file:///android_asset/caching.html")

        webview.addJavascriptInterface(
            HtmlGameFiles(this, File(game.folder), game, null),
            "NWJSApi"
        )
        // The completion handler runs once cacheFiles ends, whether it finished normally, failed
        // or was cancelled.
        CoroutineScope(Dispatchers.IO).launch {
            fileResponseFactory.cacheFiles(File(game.folder))
        }.invokeOnCompletion(TyranoCallback(this, 0))
        webview.isVerticalScrollBarEnabled = false
        webview.isHorizontalScrollBarEnabled = false
        webview.setOnTouchListener(HtmlTouchListener(1))
    }

    override fun onRestoreInstanceState(outState: Bundle) {
        super.onRestoreInstanceState(outState)
    }

    /**
     * Pairs with the restoreState call in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webview.saveState(outState)
    }

    override fun onPause() {
        super.onPause()
        webview.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (hasResumed) webview.onResume() else {
            hasResumed = true
        }
    }

    /**
     * True means the gamepad layer consumed the event and the default handling is skipped.
     */
    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            if (joiPad.handleMotionEvent(event)) {
                return true
            }
        }
        return super.onGenericMotionEvent(event)
    }

    /**
     * notifyInput is called for every non-null key event before mapping; an event the mapper
     * consumes here never reaches onKeyDown or onKeyUp.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null) {
            joiPad.notifyInput()
            if (joiPad.keyMapper.handleKeyEvent(event)) {
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Reached only for events that dispatchKeyEvent passed on, so the mapper is tried a second
     * time on them.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null) {
            joiPad.notifyInput()
            if (joiPad.keyMapper.handleKeyEvent(event)) {
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null) {
            joiPad.notifyInput()
            if (joiPad.keyMapper.handleKeyEvent(event)) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Reapplies the legacy immersive flags on every focus gain, on all API levels, since the
     * system can clear them when focus leaves.
     */
    override fun onWindowFocusChanged(hasfocus: Boolean) {
        super.onWindowFocusChanged(hasfocus)
        if (hasfocus) {
            window
                .decorView
                .systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    /**
     * Destroy errors are swallowed so super.onDestroy still runs.
     */
    override fun onDestroy() {
        timerController?.timer?.cancel()
        try {
            webview.destroy()
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Adds the player script tag before "</head>" on each line that contains it, and ends every
     * line with "\n"; for example "<title>x</title></head>" becomes "<title>x</title><script
     * …></script>\n</head>".
     */
    fun injectPlayerScript(reader: BufferedReader) {
        try {
            // inject tyrano_player.js before </head>
            val sb = StringBuffer()
            var line = reader.readLine()
            while (line != null) {

                if (line.indexOf("</head>") != -1) {
                    sb.append(line.replaceFirst("</head>", "<script type='text/javascript' src='file:///android_asset/tyrano_player.js'></script>\n</head>"))
                } else {
                    sb.append(line)
                }

                sb.append("\n")
                line = reader.readLine()
            }
            val content = sb.toString()

            // Posted with runOnUiThread because WebView work must happen on the UI thread; if
            // reading fails, nothing is posted and the error is only logged.
            runOnUiThread(PageRunnable(this, content, 1))

        } catch (e: Exception) {
            Log.d("JoiPlay", Log.getStackTraceString(e))
        }
    }

    /**
     * A game folder under the external storage root uses its own configuration.json, so
     * "/storage/emulated/0/Games/X" gives "/storage/emulated/0/Games/X/configuration.json";
     * otherwise the file under JoiPlay/games/<id> is used.
     */
    fun loadConfiguration() {
        var file: File? = null
        file =
            if (game.folder.startsWith(
                    Environment.getExternalStorageDirectory().absolutePath
                )
            ) {
                File(game.folder + "/configuration.json")
            } else {
                File(
                    (
                            Environment.getExternalStorageDirectory().absolutePath + "/JoiPlay/games/"
                                    + game.id + "/configuration.json"
                            )
                )
            }


        // A missing file leaves settings unchanged, and read errors are only logged.
        if (file.exists()) {
            try {
                settings.readFile(file)
            } catch (e: Exception) {
                Log.d("TyranoActivity", Log.getStackTraceString(e))
            }
        }
    }

    /**
     * super is not called, so Back never closes the activity directly: confirming loads quit.html,
     * and cancelling does nothing.
     */
    override fun onBackPressed() {
        SafeMaterialDialog(this).title(R.string.ongoing_game).message(R.string.ongoing_game_content)
            .positiveButton(R.string.ongoing_confirm) { webview.loadUrl("file:///android_asset/quit.html") }.negativeButton(R.string.ongoing_continue) { }
            .show()
    }
}
