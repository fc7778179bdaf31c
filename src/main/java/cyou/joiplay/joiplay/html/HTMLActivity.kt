/*
 * Runs an HTML or RPG Maker game inside a full-screen WebView, with a gamepad overlay and routing
 * of key and motion input. onCreate decodes the Game and settings from the intent and merges them
 * into config. It then attaches joiPad, resolves the game folder and configures the WebView.
 * Finally it shows a caching page while an IO coroutine indexes the game files, and it hands the
 * outcome to PathCacheErrorHandler and ErrorToUiHandler. Config values are copied into fields that
 * the console logger and lifecycle hooks read later. parentJob ties the coroutines to the activity
 * so onDestroy can cancel them together.
 */
package cyou.joiplay.joiplay.html

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.PixelFormat
import android.net.Uri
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
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.view.WindowInsetsController
import androidx.core.view.WindowCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.files.fileChooser
import config.HtmlConfig
import cyou.joiplay.commons.models.Game
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joipad.GamePadActivity
import cyou.joiplay.joipad.KeyMapper
import cyou.joiplay.joipad.KeyMapProfile
import cyou.joiplay.joipad.KeyMapProfileJson
import cyou.joiplay.joiplay.JoiPlay
import app.config.GlobalStore
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.adapters.PathCacheErrorHandler
import cyou.joiplay.joiplay.models.SettingsFactory
import cyou.joiplay.joiplay.utilities.FileUtils
import cyou.joiplay.joiplay.utilities.logUtilsLog4
import cyou.joiplay.commons.models.PrimitiveDataReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import app.documents.GameUrlLoadTask
import theme.ThemeOverlays
import timing.ActionCallback
import java.io.File
import java.util.Locale
import kotlin.jvm.internal.Ref

class HTMLActivity : Activity() {
    lateinit var game: Game
    lateinit var joiPad: GamePadActivity
    /**
     * Stays null unless config.screenTimeout is above zero, so the safe call in onDestroy and
     * joiPad.actionCallback must both accept null.
     */
    var screenTimeout: ActionCallback? = null
    lateinit var webLay: FrameLayout
    lateinit var webview: WebView
    lateinit var fileResponseFactory: ResourceInterceptor
    /**
     * Mirrors config.allowExternalModules once the configuration has been merged in onCreate, and
     * is passed to the interceptor's node wrapper flag.
     */
    var allowExternalModules = false
    var loggingEnabled = false
    var pixiJsV5 = false
    /**
     * Assigned in onCreate before any logging, and shared with ResourceInterceptor and the console
     * handler.
     */
    lateinit var logfile: File
    /**
     * Starts from config and is then narrowed by the per-game saved setting in onCreate.
     */
    var useLocalSaves = true
    /**
     * Overwritten with game.type, and drives the user agent, the www folder choice, touch
     * scrolling and audio suspension.
     */
    var engineType = "rpgmmv"
    /**
     * Parent of scope and of the cache task, so cancelling it in onDestroy stops both.
     */
    val parentJob = Job()
    val scope = CoroutineScope(parentJob + Dispatchers.Main)
    /**
     * Defaults only: onCreate overwrites them first from the intent settings, then from
     * configuration.json, so values in the file win.
     */
    val config = HtmlConfig(
        cheats = true,
        screenTimeout = 0,
        loggingEnabled = false,
        copyTextEnabled = false,
        touchControls = true,
        useLocalSaves = true,
        compatibilityMode = false,
        allowExternalModules = false,
        pixiJsV5 = false,
        fpsCounter = false,
        webAudio = true,
        webGl = true
    )
    /**
     * One profile instance shared by joiPad and its KeyMapper, so mappings loaded from settings
     * reach both.
     */
    val state = KeyMapProfile()
    val chromeUserAgent =
        "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.149 Safari/537.36"
    val nwjsUserAgent =
        "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko, Chrome, Safari) NWjs/0.32.0"

    /**
     * Window features and flags are set before super.onCreate and setContentView, because
     * requestWindowFeature must precede content being added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val game_state = state
        val game_config = config
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.setFormat(PixelFormat.TRANSLUCENT)

        val window: Window = this.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window.decorView.windowInsetsController!!.hide(WindowInsets.Type.systemBars())
            window.decorView.windowInsetsController!!.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }

        // Only the language is kept, so a system locale of pt_BR becomes Locale("pt") for this
        // activity's resources.
        val lang = Resources.getSystem().configuration.locale.language
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        baseContext.resources.updateConfiguration(configuration, baseContext.resources.displayMetrics)

        // Applied before setContentView so the inflated layout picks up the theme overlays.
        ThemeOverlays.applyOverlays(this, GlobalStore.getSettings().themeConfig)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_html)

        WebView.setWebContentsDebuggingEnabled(false)
        webLay = findViewById(R.id.web_lay)
        webview = findViewById(R.id.webview)
        val websurfaceConnection = BaseInputConnection(webview, true)
        // Any failure while decoding game or settings is only logged, and setup continues
        // afterwards.
        try {
            game = Json.decodeFromString(Game.serializer(), intent.getStringExtra("game")!!)
            val settingsJson = intent.getStringExtra("settings")
            KeyMapProfileJson.loadFromSettingsJson(game_state, settingsJson!!)
            // readSettings runs before loadConfiguration, so configuration.json overrides values
            // from the intent.
            game_config.readSettings(settingsJson)
            loadConfiguration()
        } catch (e: Exception) {
            Log.d("HTMLActivity", Log.getStackTraceString(e))
        }
        if (config.screenTimeout > 0) {
            screenTimeout = ActionCallback(this, config.screenTimeout)
        }
        //Joipad
        joiPad = GamePadActivity()
        // The same game_state profile is given to joiPad and to the KeyMapper below, and the three
        // callback slots each get their own HtmlActivityCallbacks instance.
        joiPad.activity = this
        joiPad.keyMapProfile = game_state

        val gamepadcontroller = KeyMapper()
        gamepadcontroller.profile = game_state
        joiPad.keyMapper = gamepadcontroller
        joiPad.cheatsEnabled = config.cheats
        joiPad.loadGame(game)
        joiPad.keyHandler = HtmlActivityCallbacks(this)
        joiPad.keyMapper.keyDownSender = HtmlActivityCallbacks(this)
        joiPad.keyMapper.keyUpSender = HtmlActivityCallbacks(this)
        joiPad.attach(this, webLay)
        //End of Joipad
        joiPad.actionCallback = screenTimeout
        engineType = game.type
        // The first existing candidate wins. For example, a folder with resources/app but no app
        // subfolder becomes folder/resources/app, and a folder holding WebView2Loader.dll is
        // switched to www without checking that www exists.
        if ((game.type == "electron") or (game.type == "html")) {
            game.folder = if (File(game.folder + "/app").exists()) {
                game.folder + "/app"
            } else if (File(game.folder + "/resources/app").exists()) {
                game.folder + "/resources/app"
            } else if (File(game.folder + "/src").exists()) {
                game.folder + "/src"
            } else if (File(game.folder + "/WebView2Loader.dll").exists()) {
                game.folder + "/www"
            } else {
                game.folder
            }
        }

        // Falls back to index.html inside the game folder when the game names no entry file.
        var execFile = game.execFile ?: (game.folder + "/index.html")
        loggingEnabled = config.loggingEnabled
        useLocalSaves = config.useLocalSaves
        val copyTextEnabled = config.copyTextEnabled
        val cheatMenuEnabled = config.cheats
        pixiJsV5 = config.pixiJsV5
        allowExternalModules = config.allowExternalModules
        Log.d("allowExternalModules", allowExternalModules.toString())
        // On Android 11 and later, or for an external game folder, the log sits beside the game;
        // otherwise it goes under JoiPlay/games/<id> on external storage.
        logfile = if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) or FileUtils.isExternalPath(game.folder)) File("${game.folder}/log.txt") else File(
            "${Environment.getExternalStorageDirectory().absolutePath}${File.separator}JoiPlay${File.separator}games${File.separator}${game.id}${File.separator}logs.txt"
        )
        // Deletes any previous log, then writes the device brand, model and SDK level on the
        // Main-dispatched scope.
        if (loggingEnabled) {
            val job = scope.launch {
                if (logfile.exists())
                    logfile.delete()
                logUtilsLog4(logfile, "Brand = ${Build.BRAND}")
                logUtilsLog4(logfile, "Model = ${Build.MODEL}")
                logUtilsLog4(logfile, "SDK Version = ${Build.VERSION.SDK_INT}")
            }
            job.invokeOnCompletion { ex ->
            }
        }
        // Anything not ending in "html" is replaced, so "game.htm" becomes "index.html" while
        // "page.xhtml" is kept.
        if (execFile.isBlank() or !execFile.endsWith("html")) {
            execFile = "index.html"
        }

        // A game missing from the game map keeps local saves. Otherwise "uselocalsaves" is read
        // from the game's html settings, or from the global ones if none load, defaulting to true.
        useLocalSaves = if (useLocalSaves) {
            val savedGame = GlobalStore.getGameMap().map[game.id]
            if (savedGame == null) {
                true
            } else {
                val settings: Settings? = SettingsFactory.load(savedGame)
                PrimitiveDataReader.getBoolean("uselocalsaves", (settings ?: GlobalStore.getSettings()).html, true)
            }
        } else false

        // Later assignments override earlier ones: twine first gets the NW.js agent and then the
        // Chrome agent, because it also matches the compatibility check.
        if (engineType.contentEquals("rpgmmz")) {
            webview.settings.userAgentString = chromeUserAgent
        }
        if (engineType.contentEquals("construct") or engineType.contentEquals("twine")) {
            webview.settings.userAgentString = nwjsUserAgent
        }
        if (config.compatibilityMode or game.type.contentEquals("twine")) {
            webview.settings.userAgentString = chromeUserAgent
        }
        webview.settings.apply {
            javaScriptEnabled = true
            allowUniversalAccessFromFileURLs = true
            blockNetworkImage = false
            blockNetworkLoads = false
            loadsImagesAutomatically = true
            allowFileAccess = true
            allowContentAccess = true
            allowFileAccessFromFileURLs = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            builtInZoomControls = true
            displayZoomControls = false
            domStorageEnabled = true
            mediaPlaybackRequiresUserGesture = false
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            javaScriptCanOpenWindowsAutomatically = true
            setSupportZoom(true)
            useWideViewPort = true
            loadWithOverviewMode = true
            defaultZoom = WebSettings.ZoomDensity.FAR
            databaseEnabled = true
            setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL)
            setSupportMultipleWindows(true)
        }
        webview.isSoundEffectsEnabled = true
        webview.setDownloadListener(HtmlDownloadListener(this))

        // For rpgmmv the www subfolder is preferred; if that path is missing, its parent, which is
        // the game folder itself, is used. rpgmmz uses the folder directly only when
        // js/rmmz_core.js sits at its top.
        val currentDir: File = (if (engineType.contentEquals("rpgmmv")) {
            if (game.folder.endsWith("/www")) {
                File(game.folder).let { if (it.exists()) it else it.parentFile }
            } else {
                File("${game.folder}/www").let { if (it.exists()) it else it.parentFile }
            }
        } else if (
            engineType.contentEquals("rpgmmz")
        ) {
            File("${game.folder}/js/rmmz_core.js").let {
                if (it.exists()) {
                    File(game.folder)
                } else File("${game.folder}/www")
            }
        } else {
            File(game.folder)
        })!!
        val nwjsApi = HtmlGameFiles(this, currentDir, game, game_config)
        // Exposed to page scripts as window.NWJSApi; its file cache is filled later, once caching
        // finishes.
        webview.addJavascriptInterface(nwjsApi, "NWJSApi")
        // Serves requests relative to currentDir, and its flags are set right after construction,
        // before any page beyond the caching screen loads.
        fileResponseFactory = ResourceInterceptor(this, currentDir.absolutePath, game.type)
        fileResponseFactory.cheatMenuEnabled = cheatMenuEnabled
        fileResponseFactory.copyTextEnabled = copyTextEnabled
        fileResponseFactory.logFile = logfile
        fileResponseFactory.nodeWrapperEnabled = allowExternalModules
        fileResponseFactory.pixiEnabled = pixiJsV5
        if (pixiJsV5) Log.d("JoiPlay", "Using PixiJS v5")

        webview.webChromeClient = object : WebChromeClient() {
            // Returning true keeps WebView from emitting its own console log line; messages are
            // written to logfile only when logging is enabled.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                if (loggingEnabled) logUtilsLog4(
                    logfile,
                    consoleMessage!!.message() + " from " + consoleMessage.sourceId() + " line " + consoleMessage.lineNumber()
                )
                return true
            }

            // Returning true obliges the callback to be answered once. A picked file sets
            // delivered, and dismissing without a pick sends null so the page can open the chooser
            // again.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                Log.d("HTMLActivity", "onShowFileChooser")
                var delivered = false
                MaterialDialog(this@HTMLActivity).show {
                    fileChooser(context = this@HTMLActivity) { dialog, file ->
                        delivered = true
                        filePathCallback?.onReceiveValue(arrayOf(Uri.fromFile(file)))
                    }
                    onDismiss {
                        if (!delivered) {
                            delivered = true
                            filePathCallback?.onReceiveValue(null)
                        }
                    }
                }
                return true
            }
        }
        webview.webViewClient = HtmlWebViewClient(this)
        // The listener consumes only ACTION_MOVE, which blocks drag scrolling while taps and other
        // actions still reach the page.
        if (engineType.startsWith("rpgm")) {
            webview.isVerticalScrollBarEnabled = false
            webview.isHorizontalScrollBarEnabled = false
            webview.setOnTouchListener { _, me ->
                me.action == MotionEvent.ACTION_MOVE
            }
        }

// Show caching page before cache completes
        val sourceCopyTask = GameUrlLoadTask(this, currentDir, Ref.ObjectRef<String>().apply { element = execFile })
        webview.loadUrl("file:///android_asset/caching.html")
        // Runs under a SupervisorJob child of parentJob on IO. Exceptions go to
        // PathCacheErrorHandler, and completion, failed or not, goes to ErrorToUiHandler, both
        // with sourceCopyTask.
        val cacheTask = CoroutineScope(SupervisorJob(parentJob) + Dispatchers.IO).launch(PathCacheErrorHandler(this, sourceCopyTask)) {
            val startTime = System.currentTimeMillis()
            fileResponseFactory.cacheFiles(File(game.folder))
            // Set only after caching completes, so NWJSApi sees an index that holds every cached
            // path.
            nwjsApi.setCache(fileResponseFactory.fileIndex)
            if (loggingEnabled) logUtilsLog4(
                logfile,
                "Path caching took ${System.currentTimeMillis() - startTime}"
            )
        }

        // Registered after launch; a job that has already completed still invokes the handler
        // immediately.
        cacheTask.invokeOnCompletion(ErrorToUiHandler(this, sourceCopyTask))

    }

    /**
     * Blocks an IO thread for two seconds, then sends a single key-down of O to the WebView on the
     * UI thread.
     */
    fun injectNWJSAPI() {
        CoroutineScope(Dispatchers.IO).launch {
            Thread.sleep(2000)
            // Sends a delayed key-down to the web view
            runOnUiThread {
                BaseInputConnection(webview, false).sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_O))
            }
        }
    }

    /**
     * Cancels the timeout timer, this activity's coroutines and the application-wide job before
     * the activity is torn down.
     */
    override fun onDestroy() {
        screenTimeout?.timer?.cancel()
        parentJob.cancel()
        JoiPlay.appJob!!.cancel()
        super.onDestroy()
    }

    /**
     * Left empty so the back button cannot close the game.
     */
    override fun onBackPressed() { /* Nothing */
    }

    /**
     * A folder under external storage keeps configuration.json beside the game; otherwise it is
     * read from JoiPlay/games/<id>. A read error is only logged.
     */
    fun loadConfiguration() {
        val configFile = if (game.folder.startsWith(Environment.getExternalStorageDirectory().absolutePath))
            "${game.folder}/configuration.json"
        else
            "${Environment.getExternalStorageDirectory().absolutePath}/JoiPlay/games/${game.id}/configuration.json"
        val configuration = File(configFile)
        if (configuration.exists()) {
            try {
                config.readFile(configuration)
            } catch (e: Exception) {
                Log.d("HTMLActivity", Log.getStackTraceString(e))
            }
        }
    }

    /**
     * Motion events consumed by joiPad never reach the default handler.
     */
    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        event?.let { if (joiPad.handleMotionEvent(it)) return true }
        return super.onGenericMotionEvent(event)
    }

    /**
     * Every key event notifies joiPad. If the mapper declines it and no view consumes it, super
     * dispatches it to onKeyDown or onKeyUp below, which run notifyInput and the mapper a second
     * time.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        event?.let {
            joiPad.notifyInput()
            if (joiPad.keyMapper.handleKeyEvent(it)) return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        event?.let {
            joiPad.notifyInput()
            if (joiPad.keyMapper.handleKeyEvent(it)) return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        event?.let {
            joiPad.notifyInput()
            if (joiPad.keyMapper.handleKeyEvent(it)) return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * System bars are hidden again on every focus change, since dialogs or swipes can bring them
     * back.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val windowInsetsController = window.insetsController
            windowInsetsController?.let {
                it.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    override fun onPause() {
        // The try/catch keeps pages without a WebAudio context from raising a script error when
        // the app goes to the background.
        if (engineType.startsWith("rpgm")) webview.evaluateJavascript("try { WebAudio._context.suspend(); } catch(e) { }", null)
        super.onPause()
    }

    override fun onResume() {
        // Resumes the audio context that onPause suspended, again ignoring pages that lack
        // WebAudio.
        if (engineType.startsWith("rpgm")) webview.evaluateJavascript("try { WebAudio._context.resume(); } catch(e) { }", null)
        super.onResume()
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
