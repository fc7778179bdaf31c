/*
 * Runs the launcher's main screen. It applies the system language and theme before inflating the
 * layout, wires the toolbar to a navigation controller, and routes most menu actions to the
 * LauncherFragment on top of the navigation host. Four toolbar modes (home, hidden, settings,
 * sub-page) each set exactly one of four flags. Back handling and menu rebuilding read those flags
 * to decide what to show or whether to finish. onCreate also starts background startup checks,
 * update and cache-clearing work, and a once-per-version about dialog. Incoming file URIs are
 * tried as SWF launches and then handed to the top LauncherFragment through a completion callback.
 */
package cyou.joiplay.joiplay.activities

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.files.fileChooser
import com.afollestad.materialdialogs.files.folderChooser
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.fragments.ActionLauncherToLockScreen
import cyou.joiplay.joiplay.fragments.ActionSettingsToLockScreen
import cyou.joiplay.joiplay.fragments.DialogClickListener
import cyou.joiplay.joiplay.fragments.DialogActionCallback
import cyou.joiplay.joiplay.fragments.DialogActionCallback3
import cyou.joiplay.joiplay.fragments.FileExtensionFilter
import cyou.joiplay.joiplay.fragments.FilterDialogClickListener
import cyou.joiplay.joiplay.fragments.FilterLabelUpdater
import cyou.joiplay.joiplay.fragments.FragmentClickListener
import cyou.joiplay.joiplay.fragments.SimpleGameEntry
import cyou.joiplay.joiplay.fragments.LauncherFragment
import cyou.joiplay.joiplay.fragments.LockScreenFragment
import cyou.joiplay.joiplay.fragments.SettingsFragment
import cyou.joiplay.joiplay.fragments.ZipFileCallback
import cyou.joiplay.joiplay.html.PatchUpdater
import cyou.joiplay.joiplay.services.ClearCacheService
import cyou.joiplay.joiplay.services.ClearCacheWorker
import cyou.joiplay.joiplay.services.UpdateService
import cyou.joiplay.joiplay.services.UpdateWorker
import cyou.joiplay.joiplay.utilities.AppConstants
import cyou.joiplay.joiplay.utilities.FileUtils2
import cyou.joiplay.joiplay.utilities.logUtilsLog2
import cyou.joiplay.joiplay.utilities.loadBannerAd
import cyou.joiplay.joiplay.utilities.LauncherUtils
import cyou.joiplay.joiplay.utilities.RuntimeDetector
import dialogs.SafeMaterialDialog
import app.documents.DocumentImporter
import io.noties.markwon.Markwon
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import nav.ActionToLockScreen
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.CompressionLevel
import net.lingala.zip4j.model.enums.CompressionMethod
import net.lingala.zip4j.model.enums.EncryptionMethod
import org.json.JSONArray
import org.json.JSONException
import cyou.joiplay.commons.models.PrimitiveDataReader
import app.config.GlobalStore
import kotlin.jvm.internal.Ref
import theme.ThemeOverlays
import utils.isServiceRunning
import java.io.File
import java.util.Locale

/**
 * Coroutines started through mainScope run on the main thread and end when job is cancelled in
 * onDestroy. Most menu branches act only when the top child of the navigation host is a
 * LauncherFragment. Otherwise they just consume the click.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        const val NONE = 0

        /**
         * Returns the most recently added child of the primary navigation fragment. In practice
         * this is the destination currently on screen. The result is null when there is no primary
         * navigation fragment or it has no children, so every caller type-checks it before use.
         */
        fun findTopFragment(fragmentManager: FragmentManager): Fragment? {
            return fragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments
                ?.lastOrNull()
        }

        /**
         * Writes the log header on an IO thread and returns at once without waiting. Any exception
         * is turned into a stack-trace string and passed to logUtilsLog2, so a failed write never
         * reaches the caller or crashes the app.
         */
        fun initLog() {
            CoroutineScope(Dispatchers.IO).launch(
                CoroutineExceptionHandler { _, throwable ->
                    JoiPlay.appContext.logUtilsLog2(Log.getStackTraceString(throwable))
                },
            ) {
                writeLogHeader()
                Log.d("MainActivity", "Log initialized")
            }
        }
    }

    /**
     * mainScope's coroutines are children of this job. Cancelling it in onDestroy therefore
     * cancels every launch made through mainScope, including pending SWF launches and fragment
     * lookups.
     */
    private val job = Job()
    val mainScope = CoroutineScope(job + Dispatchers.Main)

    private val utility: AppConstants = GlobalStore.getUtility()

    /**
     * Read once when the activity is constructed and used for the lock-screen flag in onCreate.
     * Other places fetch GlobalStore.getSettings() again at the moment they need a value.
     */
    val settings: Settings = GlobalStore.getSettings()

    /**
     * Set only by hideToolbar and cleared by the other three toolbar modes. While true, it blocks
     * the banner ad, back navigation and the handling of new intents.
     */
    private var isHidden = false
    private var isSettingsScreen = false
    /**
     * Set in onPause and cleared in onResume. onCreate reads it before deciding whether to start
     * update and cache work.
     */
    private var isPaused = false
    /**
     * These record the orientation and width in dp that onConfigurationChanged last saw, so the
     * banner ad reloads only when one of them changes. Because the width starts at 0, the first
     * configuration change with a real width counts as a change.
     */
    private var lastOrientation = Configuration.ORIENTATION_PORTRAIT
    private var lastScreenWidthDp = 0

    var toolbar: MaterialToolbar? = null

    /**
     * Both are lateinit and assigned in onCreate. hideAdIfNotSupporter, onBackPressed and the menu
     * branches that navigate must not run before then.
     */
    lateinit var mainBannerAdLay: RelativeLayout
    lateinit var navController: NavController

    /**
     * Assigned to this as the very first step of onCreate. Theme application and most dialogs take
     * it as their context, so it must not be read before onCreate starts.
     */
    lateinit var translatedActivity: MainActivity

    /**
     * Starts true, so a back press finishes the activity until a toolbar mode is chosen.
     */
    private var isRootScreen = true
    private var isSubPage = false

    /**
     * Receives every legacy onActivityResult call before the superclass does. onCreate also
     * publishes it as JoiPlay.documentImporter so other code can reach it.
     */
    private val activityResultHandler = DocumentImporter(this)

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity reaches STARTED. The map of permission names to grant results is handed to
     * PermissionCallback with mode 1.
     */
    val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            Log.d("Permission", "Result: $result")
            PermissionCallback(this, 1).onActivityResult(result)
        }

    /**
     * Single-permission counterpart of the launcher above. Its boolean grant result goes to
     * PermissionCallback with mode 0.
     */
    val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { result ->
            Log.d("Permission", "Result: $result")
            PermissionCallback(this, 0).onActivityResult(result)
        }

    /**
     * Checks every permission without stopping at the first denied one, and an empty list yields
     * true. Example: given two permissions where only the first is granted, granted turns false on
     * the second and the method returns false.
     */
    fun hasAllPermissions(permissions: List<String>): Boolean {
        var granted = true
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    permission,
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                granted = false
            }
        }
        return granted
    }

    /**
     * Returns true only when the intent's data URI resolves through FileUtils2.getPath to a file
     * whose extension is swf in any letter case. The launch itself is scheduled in mainScope, so
     * true means queued, not finished. A null URI, a path lookup that throws, or any other
     * extension returns false, and callers may then pass the URI elsewhere.
     */
    fun launchFileIntent(intent: Intent): Boolean {
        intent.data?.let {
            var contentFile: File? = null
            // Any exception from the path lookup is swallowed and leaves contentFile null, which
            // ends the method with false.
            try {
                contentFile = File(FileUtils2.getPath(this, it))
            } catch (e: Exception) {
                // Do Nothing
            }
            if (contentFile == null) {
                return false
            }
            Log.d("File", contentFile.absolutePath)
            // Example: "Game.SWF" has extension "SWF", which lowercases to "swf" and matches.
            // "game.swf.zip" has extension "zip" and does not match.
            if (contentFile.extension.lowercase(Locale.getDefault()).contentEquals("swf")) {
                Log.d("JoiPlay", "SWF File")
                // Copies the local var into a val so the coroutine captures a stable non-null
                // File. A var captured by a lambda cannot be smart-cast.
                val swfFile: File = contentFile
                mainScope.launch {
                    Log.d("JoiPlay", "Launching ${swfFile.absolutePath}")
                    launchSwfFile(swfFile)
                }

                return true
            }
        }
        return false
    }

    @Throws(JSONException::class)
    fun handleGameUpdate(intent: Intent) {
        val id = intent.getIntExtra("id", 0)
        val version = intent.getStringExtra("version")
        val links = intent.getStringExtra("links")

        // The cancel runs before parsing, so the notification disappears even when the links
        // cannot be read.
        NotificationManagerCompat.from(this).cancel(id)

        val linksArray = JSONArray(links)
        if (linksArray.length() > 0) {
            val item = linksArray.getJSONObject(0).getString("url")

            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = item.toUri()
            startActivity(intent)
        }
    }

    /**
     * Loads a banner into mainBannerAdLay unless the named companion package is signed with the
     * same key as this app or the toolbar is hidden. checkSignatures reports a match only when
     * that package is installed with a matching signature. Any exception from loading the ad is
     * swallowed, leaving the layout as it was.
     */
    fun hideAdIfNotSupporter() {
        val m = packageManager
        if ((
                m.checkSignatures(
                    "cyou.joiplay.joiplay",
                    "cyou.joiplay.supporterkey",
                ) == PackageManager.SIGNATURE_MATCH
            ) or isHidden
        ) {
            return
        }

        try {
            loadBannerAd(mainBannerAdLay)
        } catch (e: Exception) {
            // Do Nothing
        }
    }

    /**
     * Home mode: no up arrow, the app name as both action-bar and activity title, and every menu
     * item visible. When toolbar is null the whole body is skipped, so the mode flags stay as they
     * were.
     */
    fun showHomeToolbar() {
        toolbar?.let {
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(false)
                setDisplayShowHomeEnabled(false)
                title = getString(R.string.app_name)
            }
            setTitle(getString(R.string.app_name))
            // The toolbar menu can still be empty here, before onCreateOptionsMenu inflates it.
            // onCreateOptionsMenu calls the matching mode method again afterwards so the new items
            // get the right visibility.
            for (i in 0 until it.menu.size()) {
                it.menu.getItem(i).isVisible = true
            }
            isRootScreen = true
            isSubPage = false
            isHidden = false
            isSettingsScreen = false
        } ?: return
    }

    /**
     * Lock-screen mode hides every menu item but keeps the bar itself. From then on back presses
     * are ignored and new intents are dropped until another mode is set.
     */
    fun hideToolbar() {
        toolbar?.let {
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(false)
                setDisplayShowHomeEnabled(false)
            }
            setTitle(getString(R.string.app_name))
            for (i in 0 until it.menu.size()) {
                it.menu.getItem(i).isVisible = false
            }
            isRootScreen = false
            isSubPage = false
            isHidden = true
            isSettingsScreen = false
        } ?: return
    }

    /**
     * Runtimes-settings mode with an up arrow and every menu item hidden. Back presses in this
     * mode fall through to the default back handling.
     */
    fun showSettingsToolbar() {
        toolbar?.let {
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                title = getString(R.string.menu_runtimes)
            }
            setTitle(getString(R.string.menu_runtimes))
            for (i in 0 until it.menu.size()) {
                it.menu.getItem(i).isVisible = false
            }
            it.title = getString(R.string.menu_runtimes)
            isRootScreen = false
            isSubPage = false
            isHidden = false
            isSettingsScreen = true
        } ?: return
    }

    /**
     * Sub-page mode, titled with the settings title. In this mode onBackPressed jumps straight to
     * the launcher and restores the home toolbar instead of popping the back stack.
     */
    fun showSubPageToolbar() {
        toolbar?.let {
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                title = getString(R.string.title_settings)
            }
            setTitle(getString(R.string.title_settings))
            for (i in 0 until it.menu.size()) {
                it.menu.getItem(i).isVisible = false
            }
            isRootScreen = false
            isSubPage = true
            isHidden = false
            isSettingsScreen = false
        } ?: return
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // The DocumentImporter sees each result first and the superclass second, so results still
        // reach the default handling after the importer runs.
        activityResultHandler.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The mode decides what back does. Root finishes the activity, hidden ignores the press,
     * sub-page returns to the launcher through a navigation action, and settings mode uses the
     * default handling.
     */
    override fun onBackPressed() {
        if (isRootScreen) {
            finish()
        } else {
            if (!isHidden) {
                if (isSubPage) {
                    showHomeToolbar()
                    navController.navigate(
                        R.id.action_settingsEntryFragment_to_launcherFragment,
                        null,
                    )
                } else {
                    super.onBackPressed()
                }
            }
        }
    }

    /**
     * Reapplies the system language as the app locale and reapplies the theme overlay on every
     * configuration change this activity receives without being recreated. It then reloads the ad
     * only when the orientation or the width in dp differs from the last stored values.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reads the device-wide system configuration, not this app's resources, and keeps only the
        // language. A system locale of pt-BR therefore becomes plain pt, and country-specific
        // resources are not selected.
        val language = Resources.getSystem().configuration.locale.language
        val locale = Locale(language)
        val config = Configuration(resources.configuration)
        Locale.setDefault(locale)
        config.setLocale(locale)
        baseContext.resources.updateConfiguration(
            config,
            baseContext.resources.displayMetrics,
        )
        ThemeOverlays.applyTheme(translatedActivity, GlobalStore.getSettings().themeConfig)
        val ori = newConfig.orientation
        // Example: rotating from portrait at 411dp wide to landscape at 731dp changes both values,
        // so both are stored and the ad reloads. A change such as a font scale change, which keeps
        // both values, does not reload it.
        if (ori != lastOrientation || newConfig.screenWidthDp != lastScreenWidthDp) {
            lastOrientation = ori
            lastScreenWidthDp = newConfig.screenWidthDp
            hideAdIfNotSupporter()
        }
    }

    /**
     * Order matters here. The locale and theme are set before super.onCreate and setContentView so
     * the inflated views use them. The toolbar must become the action bar before any toolbar-mode
     * call, and navController must exist before the lock-screen navigation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        translatedActivity = this
        val language = Resources.getSystem().configuration.locale.language
        val locale = Locale(language)
        val config = Configuration(resources.configuration)
        Locale.setDefault(locale)
        config.setLocale(locale)
        baseContext.resources.updateConfiguration(
            config,
            baseContext.resources.displayMetrics,
        )
        ThemeOverlays.applyTheme(translatedActivity, GlobalStore.getSettings().themeConfig)
        // Resolves colorPrimaryDark from the theme just applied. With resolveRefs true, data holds
        // the color value itself rather than a resource reference, and that raw int is stored
        // globally on JoiPlay.
        val typedValue = TypedValue()
        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true)
        val colorPrimaryDarkColor: Int = typedValue.data
        JoiPlay.colorPrimaryDark = colorPrimaryDarkColor
        super.onCreate(savedInstanceState)
        // Published before setContentView inflates the layout and the navigation host.
        JoiPlay.documentImporter = activityResultHandler
        setContentView(R.layout.activity_main)

        val mLayout: RelativeLayout = findViewById(R.id.rl_main_root)

        toolbar = findViewById(R.id.toolbar)

        mainBannerAdLay = findViewById(R.id.banner_main)

        setSupportActionBar(toolbar)

        navController = findNavController(R.id.nav_host_fragment)

        val launcher = JoiPlay.isReady
        // The lock screen is shown only when the lockscreen setting is on, with false as the
        // default, and JoiPlay.isReady is false.
        if (PrimitiveDataReader.getBoolean("lockscreen", settings.app, false) and !launcher) {
            try {
                val fragment =
                    findTopFragment(supportFragmentManager)

                // Chooses the navigation action from the current top fragment. Launcher and
                // settings screens each have their own action, and a lock screen already on top
                // gets none so it is not stacked twice. Anything else uses the generic action.
                // hideToolbar runs even when no navigation happens, and any failure is only
                // printed.
                val action =
                    when (fragment) {
                        is LauncherFragment -> ActionLauncherToLockScreen()
                        is SettingsFragment -> ActionSettingsToLockScreen(false)
                        is LockScreenFragment -> null
                        else -> ActionToLockScreen(false)
                    }
                action?.let { navController.navigate(it) }
                hideToolbar()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            showHomeToolbar()
        }

        // Startup checks run on an IO thread in a scope separate from mainScope, so cancelling job
        // does not stop them. Their exceptions are logged through logUtilsLog2 rather than thrown.
        CoroutineScope(Dispatchers.IO).launch(
            CoroutineExceptionHandler { _, throwable ->
                JoiPlay.appContext.logUtilsLog2(Log.getStackTraceString(throwable))
            },
        ) {
            Log.d("MainActivity", "Background initialization started")
            runStartupChecks()
        }

        if (intent != null) {
            // The infix and evaluates both sides, so launchFileIntent is always called and may
            // schedule an SWF launch even while hidden. Only a URI it does not claim reaches the
            // fragment. The lookup runs in a main-scope coroutine, and UriResultCallback receives
            // the fragment through the Ref when the job completes. The Ref stays null if the top
            // fragment is not a LauncherFragment.
            if (!launchFileIntent(intent) and !isHidden) {
                intent.data?.let { uri ->
                    val fragment = Ref.ObjectRef<LauncherFragment?>()
                    mainScope.launch {
                        fragment.element = findTopFragment(supportFragmentManager) as? LauncherFragment
                    }.invokeOnCompletion(UriResultCallback(uri, this, fragment))
                }
            }
        }

        try {
            // Skipped once LauncherUtils reports that setup is done. Channels and schedules are
            // created only if notifications are enabled. Below N_MR1 the enabled check is not made
            // and notifications count as enabled.
            if (!LauncherUtils.isNotificationSetupDone()) {
                val works =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                            .areNotificationsEnabled()
                    } else {
                        true
                    }
                if (works) {
                    LauncherUtils.setupNotificationChannels(this)
                    LauncherUtils.scheduleNotifications(this)
                }
            }
            // This sits inside the same try, so if notification setup throws,
            // PatchUpdater.updatePatches is skipped. The error is only printed.
            PatchUpdater.updatePatches()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Check app version; a missing or older record shows the about dialog once
            val versionFile =
                File(filesDir.absolutePath + "/version.json")
            // Example: a stored code of 120000 is below 120550, so the record is rewritten with
            // code 120550 and the dialog shows. On the next start the stored code equals 120550
            // and nothing happens. A file that fails to decode throws, the error is logged, and
            // the file and dialog are left untouched.
            if (!versionFile.exists() ||
                Json.decodeFromString(AppVersion.serializer(), versionFile.readText()).code < 120550
            ) {
                val data = AppVersion(120550, "1.20.550-patreon")

                versionFile.writeText(Json.encodeToString(AppVersion.serializer(), data))

                showAboutDialog()
            }
        } catch (e: Exception) {
            val str = Log.getStackTraceString(e)
            JoiPlay.appContext.logUtilsLog2(str)
        }

        // Update work starts only when UpdateService is not already running, the activity is not
        // paused, and the contentFilter setting is off. API 31 and up enqueue a one-time
        // UpdateWorker tagged UpdateWorker. API 26 to 30 start UpdateService as a foreground
        // service, and older versions start it as a plain service. Game update checks run only in
        // this same branch.
        val shouldUpdate = !isServiceRunning(UpdateService::class.java) and !isPaused
        if (shouldUpdate and
            !PrimitiveDataReader.getBoolean(
                "contentFilter",
                GlobalStore.getSettings().app,
                false,
            )
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val workRequest =
                    OneTimeWorkRequestBuilder<UpdateWorker>()
                        .addTag("UpdateWorker").build()

                WorkManager.getInstance(this).enqueue(workRequest)
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(this, Intent(this, UpdateService::class.java))
                } else {
                    startService(Intent(this, UpdateService::class.java))
                }
            }
            LauncherUtils.checkGameUpdates(this)
        }

        // Same three-way choice for cache clearing, keyed on ClearCacheService and without the
        // content-filter condition. On API 31 and up, each creation of this activity enqueues a
        // fresh one-time ClearCacheWorker request.
        if (!isServiceRunning(ClearCacheService::class.java) and !isPaused) {
            Log.d("MainActivity", "Clearing app cache")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val clearCache =
                    OneTimeWorkRequestBuilder<ClearCacheWorker>()
                        .addTag("ClearCacheWorker")
                        .build()

                WorkManager.getInstance(this).enqueue(clearCache)
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(this, Intent(this, ClearCacheService::class.java))
                } else {
                    startService(Intent(this, ClearCacheService::class.java))
                }
            }
        }

        val runtimeManager =
            RuntimeDetector(
                this,
            )
        // Detected runtimes are only written to the debug log. The returned list is not stored
        // anywhere.
        runtimeManager.listInstalledRuntimes()
            .forEach { runtime ->
                Log.d("RuntimeManager", "Found: $runtime")
            }
    }

    /**
     * The contentFilter setting selects between the flat and the regular menu resource. After
     * inflating, the current mode's toolbar method runs again so item visibility matches the mode.
     * The when picks the first true flag, and the toolbar methods keep the flags mutually
     * exclusive.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        val actionMenu =
            if (PrimitiveDataReader.getBoolean(
                    "contentFilter",
                    GlobalStore.getSettings().app,
                    false,
                )
            ) {
                R.menu.menu_main_flat
            } else {
                R.menu.menu_main
            }
        menuInflater.inflate(actionMenu, menu)

        when {
            isRootScreen -> showHomeToolbar()
            isSubPage -> showSubPageToolbar()
            isHidden -> hideToolbar()
            isSettingsScreen -> showSettingsToolbar()
        }

        try {
            // Change action bar contents to match theme color
            val typedValue = TypedValue()
            theme.resolveAttribute(R.attr.colorTextPrimary, typedValue, true)
            val colorTextPrimary = typedValue.data

            // Every top-level title is replaced by a span of colorTextPrimary covering the whole
            // text, and every icon is tinted the same color. One level of submenu items gets the
            // same treatment, and deeper levels are not visited. Any exception stops the
            // recoloring silently, and the inflated menu is still returned.
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)

                val spanString = SpannableString(menu.getItem(i).title.toString())
                spanString.setSpan(
                    ForegroundColorSpan(colorTextPrimary),
                    0,
                    spanString.length,
                    0,
                )
                item.title = spanString
                val drawable = item.icon
                drawable?.setTint(colorTextPrimary)

                if (!item.hasSubMenu()) {
                    continue
                }

                val subMenu = item.subMenu
                if (subMenu == null) {
                    continue
                }
                for (j in 0 until subMenu.size()) {
                    val subItem = subMenu.getItem(j)
                    val subName = SpannableString(subItem.title.toString())
                    subName.setSpan(
                        ForegroundColorSpan(colorTextPrimary),
                        0,
                        subName.length,
                        0,
                    )
                    subItem.title = subName
                    val drawable2 = subItem.icon
                    drawable2?.setTint(colorTextPrimary)
                }
            }
        } catch (e: Exception) {
            // Do Nothing
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // finishAffinity finishes this activity and those below it in the same task. Then
        // mainScope's job and the application-wide job are cancelled, and JoiPlay.appJob must be
        // non-null at this point.
        finishAffinity()
        job.cancel()

        JoiPlay.appJob!!.cancel()

        super.onDestroy()
    }

    /**
     * Ignored entirely while the toolbar is in hidden mode. A game-update action opens the first
     * link and stops there, with any parsing error swallowed. Otherwise the URI is offered to
     * launchFileIntent and always also to the top LauncherFragment. Unlike onCreate, a claimed SWF
     * file still reaches the fragment.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (!isHidden) {
            intent?.let { actionIntent ->

                if ("JoiPlay.GameUpdate.ACTION".equals(actionIntent.action)) {
                    try {
                        handleGameUpdate(actionIntent)
                    } catch (e: Exception) {
                        // Do Nothing
                    }

                    return
                }

                val uri = intent.data
                launchFileIntent(actionIntent)
                uri?.let {
                    val fragment = Ref.ObjectRef<LauncherFragment?>()
                    mainScope.launch {
                        fragment.element = findTopFragment(supportFragmentManager) as? LauncherFragment
                    }.invokeOnCompletion(UriResultCallback(it, this, fragment))
                }
            }
        }
    }

    @Suppress("deprecation")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The up arrow pops the navigation back stack. This branch does not change the
                // toolbar mode.
                navController.navigateUp()
                true
            }
            R.id.action_about -> {
                showAboutDialog()
                true
            }
            R.id.action_backup -> {
                // Builds two zip settings for BackupZipCallback. The first is encrypted with
                // ZIP_STANDARD and uncompressed; the second is unencrypted with fast deflate. Both
                // add a folder's contents without the folder's own name as a prefix.
                val zipParameters =
                    ZipParameters().apply {
                        isEncryptFiles = true
                        encryptionMethod =
                            EncryptionMethod.ZIP_STANDARD
                        compressionMethod = CompressionMethod.STORE
                        isIncludeRootFolder = false
                    }

                val zipParameters2 =
                    ZipParameters().apply {
                        isEncryptFiles = false
                        compressionMethod = CompressionMethod.DEFLATE
                        compressionLevel = CompressionLevel.FAST
                        isIncludeRootFolder = false
                    }
                // One fixed password is handed to both the backup and the restore callbacks, so a
                // restore can open archives that a backup wrote.
                val backupPassword = "joiplaybackupfile".toCharArray()
                // A non-cancelable progress dialog with an indeterminate bar is built but not
                // shown here. It and its text view go to the callbacks so they can report
                // progress.
                val dialog =
                    SafeMaterialDialog(
                        translatedActivity,
                    )
                        .cancelable(false)
                        .customView(
                            R.layout.prompt_progress,
                        )
                val progressView =
                    dialog.getCustomView().findViewById<LinearProgressIndicator>(R.id.progressBar)
                progressView.isIndeterminate = true
                val textView =
                    dialog.getCustomView().findViewById<AppCompatTextView>(R.id.textView)
                // The prompt's positive button leads to backup through a folder chooser, and the
                // negative button leads to restore through a file chooser. Each button dismisses
                // the prompt before opening its chooser.
                SafeMaterialDialog(
                    translatedActivity,
                ).also { md ->
                    md.title(R.string.prompt_backup_restore_title)
                    md.message(R.string.prompt_backup_restore_msg)
                    md.positiveButton(R.string.backup) { materialDialog ->
                        materialDialog.dismiss()
                        Log.d("Backup", "Backup requested")
                        // The chosen folder receives the backup archive.
                        SafeMaterialDialog(translatedActivity).show {
                            folderChooser(
                                translatedActivity,
                                selection = BackupZipCallback(dialog, this@MainActivity, textView, zipParameters2, zipParameters, backupPassword),
                            )
                            positiveButton(R.string.game_confirm)
                        }
                    }
                    md.negativeButton(R.string.action_import) { materialDialog ->
                        materialDialog.dismiss()
                        Log.d("Backup", "Restore requested")
                        // Only folders and .joiback files are offered (DialogAction mode 2).
                        SafeMaterialDialog(translatedActivity).show {
                            fileChooser(
                                translatedActivity,
                                filter = DialogAction(2) as (File) -> Boolean,
                                selection = BackupFileCallback(dialog, this@MainActivity, textView, backupPassword),
                            )
                            positiveButton(R.string.game_confirm)
                        }
                    }
                    md.show()
                }
                true
            }
            R.id.action_gotolibrary -> {
                // Builds the filter-and-sort dialog for the launcher's game list. It needs a
                // LauncherFragment on top because its adapter, titleText and context feed the
                // dialog.
                val mainLaunch = findTopFragment(supportFragmentManager)

                if (mainLaunch is LauncherFragment) {

                    val dialog =
                        MaterialDialog(
                            mainLaunch.requireContext(),
                        )
                    dialog.customView(R.layout.filter_dialog)

                    val customView = dialog.getCustomView()
                    val clearFilterButton: MaterialButton = customView.findViewById(R.id.btnClearFilter)
                    val applyFilterButton: MaterialButton = customView.findViewById(R.id.btnAddFilter)
                    val sortButton: MaterialButton = customView.findViewById(R.id.btnSort)
                    val filterGameButton: MaterialButton = customView.findViewById(R.id.defaultButton)
                    val checked: MaterialCheckBox = customView.findViewById(R.id.cbSort)
                    val textField: TextInputLayout = customView.findViewById(R.id.textField)

                    // A second dialog with the progress layout and its text hidden, so it shows
                    // only the bar. The filter listeners use it as a loading indicator.
                    val filterDialog =
                        SafeMaterialDialog(
                            mainLaunch.requireContext(),
                        )
                            .customView(R.layout.prompt_progress)

                    val loadingTxt =
                        filterDialog
                            .getCustomView()
                            .findViewById<MaterialTextView>(R.id.textView)

                    loadingTxt.visibility = View.GONE
                    // The listeners take the progress dialog through a Ref.
                    val filterDialogRef = Ref.ObjectRef<MaterialDialog>().also { it.element = filterDialog }

                    // Autocomplete suggestions are the titles of the adapter's games, copied into
                    // a list now. Games added while the dialog is open are not suggested.
                    val adapter =
                        ArrayAdapter(
                            mainLaunch.requireContext(),
                            R.layout.dropdown_item,
                            mainLaunch.adapter.games.toList().map { it.title },
                        )
                    val filterText = textField.editText as? AutoCompleteTextView
                    filterText?.setAdapter(adapter)

                    val filterTypes =
                        mainLaunch.requireContext()
                            .resources
                            .getStringArray(R.array.engines_array)
                    // The updater is invoked once here to set the engine button's label before the
                    // dialog shows. The same instance then goes to FragmentClickListener together
                    // with the engine names from engines_array.
                    val filterUpdater = FilterLabelUpdater(mainLaunch, filterGameButton, 2)
                    filterUpdater.invoke()
                    filterGameButton.setOnClickListener(
                        FragmentClickListener(mainLaunch, filterTypes, filterUpdater, 1),
                    )

                    val sortTypes =
                        dialog.context.resources
                            .getStringArray(R.array.sortQueryArray)
                            .toList()
                    // The saved sort name falls back to the first entry of sortQueryArray.
                    val sortType =
                        PrimitiveDataReader
                            .getString(
                                GlobalStore.getSettings().app,
                                "sort",
                                sortTypes[0],
                            )

                    // The sort name shown on the button is also copied into the fragment's
                    // titleText.
                    sortButton.text = sortType
                    mainLaunch.titleText = sortType

                    sortButton.setOnClickListener(
                        DialogClickListener(
                            mainLaunch,
                            sortTypes,
                            sortType,
                            sortButton,
                            2,
                        ),
                    )

                    // Apply and clear use the same listener class with different argument lists
                    // and modes 2 and 3. Both receive the filter dialog and the Ref to the
                    // progress dialog.
                    applyFilterButton.setOnClickListener(
                        FilterDialogClickListener(
                            dialog,
                            filterDialogRef,
                            mainLaunch,
                            sortTypes,
                            sortButton,
                            2,
                        ),
                    )
                    clearFilterButton.setOnClickListener(
                        FilterDialogClickListener(
                            dialog,
                            filterDialogRef,
                            checked,
                            mainLaunch,
                            textField,
                            3,
                        ),
                    )

                    dialog.show()
                }
                true
            }
            R.id.action_help -> {
                // Renders documentation.md from the assets as markdown through Markwon. If the
                // asset is missing or unreadable, the error is printed and the dialog still shows
                // with the text view as the layout defines it.
                val dialog =
                    SafeMaterialDialog(translatedActivity)
                        .customView(R.layout.prompt_documentation)
                val textView =
                    dialog.getCustomView().findViewById<TextView>(R.id.documentation_text)
                val markwon = Markwon.create(this)
                try {
                    val markdown =
                        assets.open("documentation.md").bufferedReader().use { it.readText() }
                    markwon.setMarkdown(textView, markdown)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dialog.show()
                true
            }
            R.id.joiplay_runtimes -> {
                // Also switches to sub-page mode, so a later back press returns to the launcher
                // instead of popping the stack.
                navController.navigate(
                    R.id.action_launcherEntryFragment_to_subPageFragment,
                    Bundle(),
                )
                showSubPageToolbar()
                true
            }
            R.id.game_add -> {
                val mainLaunch = findTopFragment(supportFragmentManager)

                if (mainLaunch is LauncherFragment) {
                    // requireContext throws when the fragment is not attached, so the dialog is
                    // built only for an added, non-detached fragment.
                    if (mainLaunch.isAdded && !mainLaunch.isDetached) {
                        // A fresh game entry starts each add without leftovers from a previous
                        // one.
                        mainLaunch.gameEntry = SimpleGameEntry()
                        val context =
                            mainLaunch.requireContext()
                        val dialog = SafeMaterialDialog(context)
                        dialog.cancelable(false)
                        dialog.message(R.string.game_add_msg)
                        dialog.positiveButton(
                            R.string.game_confirm,
                            click = DialogActionCallback(dialog, mainLaunch),
                        )
                        dialog.negativeButton(R.string.game_cancel) { it.dismiss() }
                        dialog.show()
                    }
                }
                true
            }
            R.id.game_import -> {
                val mainLaunch = findTopFragment(supportFragmentManager)

                if (mainLaunch is LauncherFragment) {
                    // Clears the fragment's titleText and tempName, then opens a file chooser at
                    // the saved defFolder, falling back to the external storage root. Only files
                    // matching the listed archive extensions are offered, and selection goes to
                    // ZipFileCallback with mode 1.
                    mainLaunch.titleText = ""
                    mainLaunch.tempName = ""

                    try {
                        val filter =
                            FileExtensionFilter(listOf("zip", "rar", "7z", "tar", "gz", "xz", "bz2"), 1)

                        val context =
                            mainLaunch.requireContext()

                        val dialog =
                            SafeMaterialDialog(context)
                                .title(
                                    R.string.add_game,
                                )
                                .negativeButton(R.string.game_cancel) { it.dismiss() }
                                .positiveButton(R.string.game_confirm)
                        val defFolder =
                            PrimitiveDataReader
                                .getString(
                                    GlobalStore.getSettings().app,
                                    "defFolder",
                                    Environment.getExternalStorageDirectory().absolutePath,
                                )
                        dialog.fileChooser(
                            mainLaunch.requireContext(),
                            initialDirectory = File(defFolder),
                            filter = filter as (File) -> Boolean,
                            selection = ZipFileCallback(mainLaunch, 1),
                        )
                        dialog.show()
                        // Returns as soon as the chooser is shown. If building it throws, the
                        // error is logged with a Launcher prefix and the branch still returns
                        // true.
                        return true
                    } catch (e: java.lang.Exception) {
                        JoiPlay.appContext.logUtilsLog2("Launcher : ${Log.getStackTraceString(e)}")
                    }
                }
                true
            }
            // Same chooser pattern as the single import, but without resetting the fragment's
            // names. The filter comes from DialogActionCallback3 with 8, and selection uses
            // ZipFileCallback mode 3.
            R.id.game_import_bulk -> {
                val mainLaunch = findTopFragment(supportFragmentManager)

                if (mainLaunch is LauncherFragment) {
                    try {
                        val context =
                            mainLaunch.requireContext()

                        val dialog =
                            SafeMaterialDialog(context)
                                .title(
                                    R.string.add_game,
                                )
                                .negativeButton(R.string.game_cancel) { it.dismiss() }
                                .positiveButton(R.string.game_confirm)
                        val defFolder =
                            PrimitiveDataReader
                                .getString(
                                    GlobalStore.getSettings().app,
                                    "defFolder",
                                    Environment.getExternalStorageDirectory().absolutePath,
                                )
                        dialog.fileChooser(
                            mainLaunch.requireContext(),
                            initialDirectory = File(defFolder),
                            filter = { DialogActionCallback3(8)(it) as Boolean },
                            selection = ZipFileCallback(mainLaunch, 3),
                        )
                        dialog.show()
                        return true
                    } catch (e: java.lang.Exception) {
                        JoiPlay.appContext.logUtilsLog2("Launcher : ${Log.getStackTraceString(e)}")
                    }
                }
                true
            }
            // Same pattern again, with the filter from DialogActionCallback3 with 10 and selection
            // mode 0.
            R.id.game_import_folder -> {
                val mainLaunch = findTopFragment(supportFragmentManager)

                if (mainLaunch is LauncherFragment) {
                    try {
                        val context =
                            mainLaunch.requireContext()

                        val dialog =
                            SafeMaterialDialog(context)
                                .title(
                                    R.string.add_game,
                                )
                                .negativeButton(R.string.game_cancel) { it.dismiss() }
                                .positiveButton(R.string.game_confirm)
                        val defFolder =
                            PrimitiveDataReader
                                .getString(
                                    GlobalStore.getSettings().app,
                                    "defFolder",
                                    Environment.getExternalStorageDirectory().absolutePath,
                                )
                        dialog.fileChooser(
                            mainLaunch.requireContext(),
                            initialDirectory = File(defFolder),
                            filter = { DialogActionCallback3(10)(it) as Boolean },
                            selection = ZipFileCallback(mainLaunch, 0),
                        )
                        dialog.show()
                        return true
                    } catch (e: java.lang.Exception) {
                        JoiPlay.appContext.logUtilsLog2("Launcher : ${Log.getStackTraceString(e)}")
                    }
                }
                true
            }
            R.id.catalog -> {
                startActivity(
                    Intent(
                        this@MainActivity,
                        CatalogActivity::class.java,
                    ),
                )
                true
            }
            R.id.refresh -> {
                // Reloads the game map on an IO thread outside mainScope. The completion handler
                // also runs when reloadGameMap fails, so the menu and list are refreshed either
                // way.
                CoroutineScope(Dispatchers.IO).launch(
                    CoroutineExceptionHandler { _, throwable ->
                        JoiPlay.appContext.logUtilsLog2(Log.getStackTraceString(throwable))
                    },
                ) {
                    Log.d("MainActivity", "Refreshing")
                    reloadGameMap()
                }.invokeOnCompletion {
                    // invokeOnCompletion runs on the thread that completed the job, which can be
                    // an IO thread, so the menu is invalidated on the UI thread. The list then
                    // shows the reloaded map.
                    runOnUiThread {
                        invalidateOptionsMenu()
                        (findTopFragment(supportFragmentManager) as? LauncherFragment)?.updateGameList()
                    }
                }
                true
            }
            R.id.turnOnBGM -> {
                // Flips the check mark first and passes the new state to restoreLayout. Whenever
                // the menu is prepared, onPrepareOptionsMenu resets the mark to the inverse of
                // layoutAnimations.
                item.isChecked = !item.isChecked
                val mainLaunch = findTopFragment(supportFragmentManager)

                if (mainLaunch is LauncherFragment) {
                    val enabled = item.isChecked
                    mainLaunch.restoreLayout(enabled)
                }
                true
            }
            R.id.list_grid_large -> {
                val mainLaunch = findTopFragment(supportFragmentManager)

                if (mainLaunch is LauncherFragment) {
                    // The three layout items each set one LauncherFragment.LayoutMode. Without a
                    // launcher fragment on top they only consume the click.
                    mainLaunch.setLayoutMode(LauncherFragment.LayoutMode.GridLarge)
                }
                true
            }
            R.id.list_grid_small -> {
                val mainLaunch = findTopFragment(supportFragmentManager)

                if (mainLaunch is LauncherFragment) {
                    mainLaunch.setLayoutMode(LauncherFragment.LayoutMode.GridSmall)
                }
                true
            }
            R.id.list_list -> {
                val mainLaunch = findTopFragment(supportFragmentManager)

                if (mainLaunch is LauncherFragment) {
                    mainLaunch.setLayoutMode(LauncherFragment.LayoutMode.List)
                }
                true
            }
            R.id.joiplay_options -> {
                // Goes to the settings entry screen. This branch does not change the toolbar mode.
                navController.navigate(
                    R.id.action_launcherEntryFragment_to_settingsEntryFragment,
                    null,
                )
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    /**
     * Sets the turnOnBGM check mark, whether it sits at the top level or one submenu deep, to the
     * inverse of layoutAnimations. Example: with the setting missing, the default true gives a
     * check state of false, so the item appears unchecked.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.let {
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                if (item.itemId == R.id.turnOnBGM) {
                    item.isChecked =
                        !PrimitiveDataReader.getBoolean("layoutAnimations", GlobalStore.getSettings().app, true)
                }
                if (item.hasSubMenu()) {
                    item.subMenu?.let { subMenu ->
                        for (j in 0 until subMenu.size()) {
                            val subItem = subMenu.getItem(j)
                            if (subItem.itemId == R.id.turnOnBGM) {
                                subItem.isChecked =
                                    !PrimitiveDataReader.getBoolean(
                                        "layoutAnimations",
                                        GlobalStore.getSettings().app,
                                        true,
                                    )
                            }
                        }
                    }
                }
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
    }

    /**
     * Fills the about layout with the version string and the developer names joined by commas. The
     * four social buttons each open a fixed address in a viewer.
     */
    fun showAboutDialog() {
        val dialog = SafeMaterialDialog(translatedActivity).customView(R.layout.about)

        val version = dialog.getCustomView().findViewById<MaterialTextView>(R.id.version)
        val patreon = dialog.getCustomView().findViewById<MaterialTextView>(R.id.patreon)
        val translatorWarning =
            dialog.getCustomView().findViewById<MaterialTextView>(R.id.translator_warning)
        val github = dialog.getCustomView().findViewById<AppCompatImageButton>(R.id.imb_github)
        val discord = dialog.getCustomView().findViewById<AppCompatImageButton>(R.id.imb_discord)
        val twitter = dialog.getCustomView().findViewById<AppCompatImageButton>(R.id.imb_twitter)
        val patreonButton =
            dialog.getCustomView().findViewById<MaterialButton>(R.id.imb_patreon)
        version.text =
            getString(
                R.string.version_msg,
                "1.20.550-patreon",
            )
        patreon.text =
            resources.getString(
                R.string.special_tahnks_msg,
                AppConstants.DEVELOPERS.joinToString(", "),
            )

        // Locale.getDefault() holds the language that onCreate or onConfigurationChanged copied
        // from the system. The translation note becomes visible only for Vietnamese and Russian.
        val language = Locale.getDefault().language
        if (language == "vi" || language == "ru") {
            translatorWarning.visibility = View.VISIBLE
            translatorWarning.setText(R.string.translation_note)
        }

        github.setOnClickListener {
            val intent =
                Intent(Intent.ACTION_VIEW, "https://git.example/project".toUri())
            startActivity(intent)
        }

        twitter.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, "https://social.example/project".toUri())
            startActivity(intent)
        }

        discord.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, "https://chat.example/invite".toUri())
            startActivity(intent)
        }

        patreonButton.setOnClickListener {
            val intent =
                Intent(Intent.ACTION_VIEW, "https://support.example/project".toUri())
            startActivity(intent)
        }

        dialog.show()
    }

    /**
     * Non-cancelable yes/no prompt. Yes finishes the activity, and no only closes the dialog.
     */
    fun showExitDialog() {
        MaterialDialog(this)
            .message(R.string.dialog_exit)
            .positiveButton(R.string.dialog_yes) {
                finish()
            }
            .negativeButton(R.string.dialog_no) {
                it.cancel()
            }
            .cancelable(false)
            .show()
    }

    /**
     * Storage permissions are missing: Grant requests them (PermissionDialogCallback 2), Exit
     * closes the app (3).
     */
    fun showPermissionNeededDialog() {
        // cancelable(false) means back presses and outside touches do not close it, so the user
        // must pick one of the two buttons.
        MaterialDialog(this)
            .title(R.string.permission_storage_title)
            .message(R.string.permission_storage_msg)
            .positiveButton(R.string.start_grant, click = PermissionDialogCallback(this, 2))
            .negativeButton(R.string.start_exit, click = PermissionDialogCallback(this, 3))
            .cancelable(false)
            .show()
    }

    /**
     * All-files access is missing (API 30+): Grant opens its system screen
     * (PermissionDialogCallback 0), Exit closes the app (1).
     */
    fun showStoragePermissionNeededDialog() {
        MaterialDialog(this)
            .title(R.string.permission_storage_title)
            .message(R.string.permission_all_files_msg)
            .positiveButton(R.string.start_grant, click = PermissionDialogCallback(this, 0))
            .negativeButton(R.string.start_exit, click = PermissionDialogCallback(this, 1))
            .cancelable(false)
            .show()
    }

    /** The notification permission prompt (MainActivityAction's default branch). */
    fun showPermissionNeededDialog2() {
        MainActivityAction(this, 8).run()
    }

    /**
     * Both buttons only close the dialog: ok dismisses it and no cancels it. Neither changes any
     * state in this activity.
     */
    fun showConfirmDialog() {
        MaterialDialog(this)
            .message(R.string.dialog_leave)
            .positiveButton(R.string.dialog_ok) {
                it.dismiss()
            }
            .negativeButton(R.string.dialog_no) {
                it.cancel()
            }
            .cancelable(false)
            .show()
    }

    /**
     * Stored as JSON in version.json under filesDir. The defaults let decoding fill a missing
     * field, so a record without code decodes to 0 and counts as older than 120550.
     */
    @Serializable
    data class AppVersion(
        val code: Int = 0,
        val name: String = "",
    )
}
