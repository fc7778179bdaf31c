package cyou.joiplay.joiplay.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.core.graphics.drawable.IconCompat
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.snackbar.Snackbar

import cyou.joiplay.commons.models.Game
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.activities.ShortcutActivity
import cyou.joiplay.joiplay.adapters.LaunchErrorHandler
import cyou.joiplay.joiplay.fragments.LauncherFragmentAction
import cyou.joiplay.joiplay.models.SettingsFactory

import app.detect.EngineDetector
import prefs.SettingsReader
import app.config.GlobalStore

import java.io.File
import java.io.FileInputStream
import java.net.URL
import java.util.Locale

import kotlin.jvm.internal.Ref
import kotlin.random.Random

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

import net.lingala.zip4j.ZipFile

object LauncherUtils {

    enum class VersionType { Stable, Alpha, Beta, RC }

    // Helper for parsing versions
    fun parseVersion(raw: String?): GameVersion {
        // Null, empty or blank input yields 0.0 Stable rather than an error.
        if (raw.isNullOrBlank()) return GameVersion(0.0, VersionType.Stable)

        // Commas count as decimal points, so "1,5" reads like "1.5".
        val cleaned = raw.lowercase().replace(',', '.')
        val regex = Regex("[^0-9.]")

        // Order matters: the full words are tested before the single letters, and any 'a' or 'b'
        // anywhere wins before "rc" is checked, so a string holding both "rc" and an 'a' or 'b' is
        // typed Alpha or Beta.
        val type = when {
            cleaned.contains("alpha") -> VersionType.Alpha
            cleaned.contains("beta") -> VersionType.Beta
            cleaned.contains('a') -> VersionType.Alpha
            cleaned.contains('b') -> VersionType.Beta
            cleaned.contains("rc") -> VersionType.RC
            else -> VersionType.Stable
        }

        // Only digits and dots survive. The first dot stays as the decimal point and later dots
        // are dropped, e.g. "v2.10.4b" gives "2.10.4", then "2.104", which parses as 2.104 Beta.
        var major = regex.replace(cleaned, "")
        if (major.contains('.')) {
            val parts = major.split('.').toMutableList()
            major = parts.removeAt(0) + "." + parts.joinToString("")
        }

        // A result that still isn't a number, such as "" or ".", becomes 0.0.
        return GameVersion(major.toDoubleOrNull() ?: 0.0, type)
    }

    fun addGame(
        context: Context,
        recyclerView: RecyclerView,
        zipFile: ZipFile,
        fragmentAction: LauncherFragmentAction
    ) {
        try {
            val logMsg = "Launcher : Adding ${zipFile.file.name} to launcher."
            // JoiPlay.appContext must already be set; the !! throws otherwise.
            val appContext = JoiPlay.appContext!!
            Log.d("JoiPlay", logMsg)
            CoroutineScope(Dispatchers.IO).launch(LogExceptionHandler(CoroutineExceptionHandler.Key, 3)) {
                logMessage(appContext, logMsg)
            }
            // Makes zip4j run its operations on its own background thread instead of blocking the
            // calling thread.
            zipFile.isRunInThread = true

            // Mutable holders shared with addGameTask so it can set and read these flags while
            // running.
            val cancelled = Ref.BooleanRef().apply { element = false }
            val processed = Ref.BooleanRef().apply { element = false }

            // Show snackbar if the archive is not valid
            if (!isValidRga(zipFile)) {
                // The cast requires context to be a MainActivity; any other context throws here
                // and ends in the catch below, which only logs.
                showSnackbar(context, (context as MainActivity).window.decorView, R.string.invalid_rga)
                return
            }

            // Errors thrown inside addGameTask reach this handler, not the surrounding catch.
            CoroutineScope(Dispatchers.Main).launch(LogExceptionHandler(CoroutineExceptionHandler.Key, 0)) {
                addGameTask(context, zipFile, recyclerView, processed, cancelled, fragmentAction)
            }
        } catch (e: Exception) {
            val errLog = "Launcher : ${Log.getStackTraceString(e)}"
            // This runs inside the catch, so a null appContext here throws out of addGame.
            val appContext = JoiPlay.appContext!!
            Log.d("JoiPlay", errLog)
            CoroutineScope(Dispatchers.IO).launch(LogExceptionHandler(CoroutineExceptionHandler.Key, 3)) {
                logMessage(appContext, errLog)
            }
        }
    }

    fun checkGameUpdates(activity: MainActivity) {
        CoroutineScope(Dispatchers.IO).launch(LogExceptionHandler(CoroutineExceptionHandler.Key, 1)) {
            checkGameUpdatesTask(activity)
        }
    }

    fun createShortcut(context: Context, game: Game) {
        val shortcutActivity = ShortcutActivity::class.java
        val shortcutIntent = Intent(context, shortcutActivity).apply {
            action = Intent.ACTION_MAIN
            putExtra("id", game.id)
        }

        // Filled by createShortcutTask and read by the completion callback; it stays null if the
        // task fails or is cancelled before setting it.
        val iconCompat = Ref.ObjectRef<IconCompat?>().apply { element = null }

        // 1. Launch coroutine
        val job = CoroutineScope(Dispatchers.Default).launch(LaunchErrorHandler(context, game, shortcutIntent)) {
            createShortcutTask(iconCompat, game, context)
        }

        // 2. Register completion callback
        job.invokeOnCompletion(GameLaunchCallback(context, game, iconCompat, shortcutIntent))
    }

    /**
     * Directories are checked in this order and not recursively. The first .asar found wins, and
     * missing folders are skipped because listFiles returns null.
     */
    fun findAsarFile(gameDir: File): File? {
        val dir = gameDir.absolutePath
        val paths = listOf(
            dir,
            "$dir/resources",
            "$dir/www",
            "$dir/www/resources"
        )

        paths.forEach { path ->
            val files = File(path).listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.extension.lowercase(Locale.getDefault()) == "asar") {
                        return file
                    }
                }
            }
        }
        return null
    }

    /**
     * Only direct children are searched; with several archives, the one returned depends on
     * listFiles order.
     */
    fun findRgssArchive(file: File): File? {
        val files = file.listFiles()
        if (files != null) {
            for (child in files) {
                val ext = child.extension.lowercase(Locale.getDefault())
                when (ext) {
                    "rgssad", "rgss2a", "rgss3a" -> return child
                }
            }
        }
        return null
    }

    fun makeUniqueId(title: String): String {
        // Keeps ASCII letters and digits only, e.g. "My Game! 2" becomes "MyGame2".
        var modifiedTitle = title.replace("[^A-Za-z0-9]".toRegex(), "")

        if (modifiedTitle.isBlank()) {
            // If the title has no Latin letters or digits, the result is blank
            // Generate a random string instead, seeded with the current time
            val currentTime = System.currentTimeMillis()
            val random = Random(seed = currentTime)
            // One random lowercase letter per character of the original title, so the length
            // matches the title; an empty title still yields "".
            for (c in title) {
                modifiedTitle += ('a'..'z').random(random)
            }
        }

        return modifiedTitle
    }

    /**
     * Order follows the map's iteration order. Any failure reading the store returns an empty list
     * instead of throwing.
     */
    fun getGameList(): ArrayList<Any> {
        val gameList = ArrayList<Any>()

        try {
            val gameMap = GlobalStore.getGameMap()
            if (gameMap.map.isNotEmpty()) {
                for ((_, value) in gameMap.map) {
                    gameList.add(value)
                }
            }
        } catch (e: Exception) {
            val appContext = JoiPlay.appContext!!
            val errMsg = "Could not get game list."
            Log.d("JoiPlay", errMsg)
            CoroutineScope(Dispatchers.IO).launch(LogExceptionHandler(CoroutineExceptionHandler.Key, 3)) {
                logMessage(appContext, errMsg)
            }
            return ArrayList()
        }

        return gameList
    }

    /**
     * Runs getGameList on the Default dispatcher, so main-thread callers can await it.
     */
    suspend fun getGameListAsync() = withContext(Dispatchers.Default) {
        getGameList()
    }

    fun isContentFilterEnabled(): Boolean {
        // Off unless the app settings hold contentFilter set to true.
        return SettingsReader.getBoolean("contentFilter", GlobalStore.getSettings().app, false)
    }

    fun isPathAccessible(path: File): Boolean {
        if (!path.exists()) return false

        val appContext = JoiPlay.appContext!!
        // With fewer than two external files dirs there is no secondary storage to tell apart, so
        // any existing path counts.
        if (appContext.getExternalFilesDirs("").size < 2) {
            return true
        }

        // API 30 and up accept every existing path.
        if (Build.VERSION.SDK_INT >= 30) {
            return true
        }

        val pathStr = path.absolutePath
        // Below API 30 with secondary storage, only primary storage paths or paths containing this
        // package's name qualify.
        val isPathAccessible = pathStr.startsWith("/sdcard") ||
                pathStr.contains("/storage/emulated/") ||
                pathStr.contains("cyou.joiplay.joiplay")

        return isPathAccessible
    }

    fun showSnackbar(context: Context, view: View, message: Int) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)

        // Apply custom background color
        val backgroundValue = TypedValue()
        // With resolveRefs true, data holds the final color value rather than a reference to
        // another attribute.
        context.theme.resolveAttribute(R.attr.colorPrimary, backgroundValue, true)
        snackbar.view.setBackgroundColor(backgroundValue.data)

        // Apply custom text color
        val textView: TextView = snackbar.view.findViewById(R.id.snackbar_text)
        val textValue = TypedValue()
        context.theme.resolveAttribute(R.attr.colorOnPrimary, textValue, true)
        textView.setTextColor(textValue.data)

        snackbar.show()
    }

    fun showRuntimeNotice(context: Context, type: String) {
        var url = "https://gamehub.example"

        var message = ""
        message = when (type) {
            "rpgmxp" -> context.getString(R.string.runtime_not_installed, "RPG Maker Plugin")
            "mkxp-z" -> context.getString(R.string.runtime_not_installed, "RPG Maker Plugin")
            "rpgmvx" -> context.getString(R.string.runtime_not_installed, "RPG Maker Plugin")
            "rpgmvxace" -> context.getString(R.string.runtime_not_installed, "RPG Maker Plugin")
            "renpy" -> context.getString(R.string.runtime_not_installed, "Ren'Py Plugin")
            else -> context.getString(R.string.runtime_not_installed_other, EngineDetector.getEngineDisplayName(type))
        }

        // Posting to the main looper lets this be called from a background thread; context must be
        // able to host a dialog.
        Handler(Looper.getMainLooper()).post {
            MaterialDialog(context).show {
                message(text = message)
                positiveButton(R.string.download) {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url)
                    context.startActivity(i)
                }
            }
        }
    }

    fun launchGame(context: Context, item: Game, extras: Bundle? = null, flags: Int? = null) {
        // Per-game settings take precedence; global settings apply when none are stored for the
        // game.
        val settings = SettingsFactory.load(item) ?: GlobalStore.getSettings()

        val preloadScripts = ArrayList<String>()
        val postLoadScripts = ArrayList<String>()

        // Defaults when a key is unset: pokefix, inorifix and disableautotiles on, pokeinput off.
        // The list keeps this order.
        if (SettingsReader.getBoolean("pokefix", settings.essentials, true)) {
            postLoadScripts.add("pokefix.rb")
        }
        if (SettingsReader.getBoolean("inorifix", settings.essentials, true)) {
            postLoadScripts.add("inoritilemapfix.rb")
        }
        if (SettingsReader.getBoolean("pokeinput", settings.essentials, false)) {
            postLoadScripts.add("pokeinput.rb")
        }
        if (SettingsReader.getBoolean("disableautotiles", settings.essentials, true)) {
            postLoadScripts.add("disableautotiles.rb")
        }
        val runtimeManager = GlobalStore.getRuntimeHelper()
        val data = LaunchData()
        data.runtimeInfo = null
        data.intent = Intent()

        // Installed runtimes that support this game type
        val gameType = item.type
        val compatibleRuntimes = ArrayList<RuntimeInfo>()
        for (info in runtimeManager.getInstalledRuntimes()) {
            if (info.supportedTypes.contains(gameType)) {
                compatibleRuntimes.add(info)
            }
        }

        // A single compatible runtime is used directly; Ren'Py games go through
        // selectRenpyRuntime; otherwise the highest versionCode wins. With none installed, runtime
        // is null.
        val runtime: RuntimeInfo? = if (compatibleRuntimes.size == 1) {
            compatibleRuntimes[0]
        } else if (item.type.contains("renpy")) {
            RuntimeManager.selectRenpyRuntime(item, compatibleRuntimes)
        } else {
            compatibleRuntimes.maxByOrNull { it.versionCode }
        }

        // Offer a better Ren'Py runtime when one is available but not the chosen one
        if (item.type.contains("renpy")) {
            val availableRuntimes = runtimeManager.availableRuntimes
            if (availableRuntimes.isNotEmpty()) {
                val suggested = RuntimeManager.selectRenpyRuntime(
                    item,
                    compatibleRuntimes.toList() + availableRuntimes.toList()
                )
                // A non-null runtimeInfo switches the launch below to a confirmation dialog.
                if (runtime?.packageName != suggested?.packageName) {
                    data.runtimeInfo = suggested
                }
            }
        }

        // This runs after runtime selection, so the runtime was chosen with the plain "godot" type
        // while the intent action uses the extended one.
        if (item.type == "godot") {
            try {
                val gameDir = File(item.folder)
                val allFiles = gameDir.listFiles()
                if (allFiles != null) {
                    for (file: File in allFiles) {
                        if (file.extension == "pck") {
                            val b = ByteArray(9)
                            FileInputStream(file).read(b)
                            // The ninth header byte is appended in decimal, e.g. 4 turns "godot"
                            // into "godot4"; each .pck file appends again.
                            val x = b[8]
                            item.type = item.type + x
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        Log.d("RuntimeManager", "Launching game with ${runtime?.packageName}")

        data.intent?.apply {
            action = "cyou.joiplay.runtime.${item.type}.run"
            // Without a runtime the intent stays implicit and goes to whatever app handles the
            // action.
            if (runtime != null) {
                setPackage(runtime.packageName)
            }
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putStringArrayListExtra("preloadScripts", preloadScripts)
            putStringArrayListExtra("postloadScripts", postLoadScripts)
            putExtra("game", Json.encodeToString(Game.serializer(), item))
            putExtra("settings", Json.encodeToString(Settings.serializer(), settings))
            // Applied after the defaults, so caller extras with the same keys replace "game",
            // "settings" or the script lists.
            if (extras != null) {
                putExtras(extras)
            }
            // Replaces all flags, including FLAG_ACTIVITY_NEW_TASK set above.
            if (flags != null) {
                this.flags = flags
            }
        }

        // While a different runtime is suggested, nothing starts until the positive button; cancel
        // starts nothing.
        if (data.runtimeInfo != null) {
            MaterialDialog(context).show {
                message(text = context.resources.getString(R.string.runtime_not_installed2, data.runtimeInfo?.label ?: ""))
                positiveButton(R.string.download) {
                    val i = data.intent!!
                    context.startActivity(i)
                }
                negativeButton(R.string.cancel) {
                }
            }
        } else {
            context.startActivity(data.intent!!)
        }
    }

    fun updateGameDb(context: Context) {
        val databaseUrl = URL("https://gamehub.example/catalog/metadata.zip")
        // Both files live in the app's private files directory; the transfer runs on the IO
        // dispatcher.
        val databaseDestination = File("${context.filesDir.absolutePath}/metadata.zip")
        val timestampUrl = URL("https://gamehub.example/catalog/last_updated")
        val timestampDestination = File("${context.filesDir.absolutePath}/catalog_last_updated")

        CoroutineScope(Dispatchers.IO).launch(LogExceptionHandler(CoroutineExceptionHandler.Key, 2)) {
            updateGameDbTask(databaseUrl, databaseDestination, timestampDestination, timestampUrl)
        }
    }
}
