/*
 * Gathers the launcher's game operations: adding a game from an RGA archive, launching it through
 * an installed runtime, checking catalog metadata for newer versions, moving scoped-storage games
 * into the shared games directory, building home-screen shortcuts and scheduling update
 * notifications. The non-suspend entry points addGame, checkGameUpdates, createShortcut and
 * updateGameDb start coroutines on their own scopes and hand off to the matching suspend ...Job or
 * icon function. Most operations read or change the shared game map from GlobalStore.getGameMap()
 * or JoiPlay.gameMap, and persist it through GameMapSaveWorker or GameMapLoader plus save.
 * Downloads, file copies and log writes run on the IO dispatcher, and background work posts its
 * dialogs through a main-looper Handler.
 */
package cyou.joiplay.joiplay.utilities

import android.content.Context
import android.content.Intent
import android.app.PendingIntent
import android.graphics.BitmapFactory
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import cyou.joiplay.joiplay.services.UpdateWorker
import java.util.concurrent.TimeUnit
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.progressindicator.LinearProgressIndicator
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.JoiPlay.Companion.GameMapSaveWorker
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.models.GameMapLoader
import cyou.joiplay.joiplay.models.save
import cyou.joiplay.joiplay.notification.GameUpdateNotification
import dialogs.SafeMaterialDialog
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlin.io.walkTopDown
import net.lingala.zip4j.ZipFile
import org.json.JSONArray
import android.app.NotificationChannel
import android.app.NotificationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.snackbar.Snackbar
import app.config.GlobalStore
import app.detect.EngineDetector
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.activities.ShortcutActivity
import cyou.joiplay.joiplay.adapters.LaunchErrorHandler
import cyou.joiplay.joiplay.api.Servers
import cyou.joiplay.joiplay.fragments.LauncherFragmentAction
import cyou.joiplay.joiplay.models.SettingsFactory
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.random.Random

object LauncherUtils {
  /**
   * Declared from least to most final; the update check compares values with >, which follows this
   * declaration order, so reordering the constants changes which versions count as newer.
   */
  enum class VersionType {
    Alpha,
    Beta,
    RC,
    Stable,
  }

  /**
   * Parsed form of a version string: the numeric part as a Double and the release stage, compared
   * first by number and then by type in checkGameUpdatesJob.
   */
  data class Version(
    val version: Double,
    val type: VersionType,
  )

  /**
   * Builds the icon for a pinned shortcut from game.icon: a value starting with "http" is
   * downloaded and decoded, any other non-blank value is read as a local file path, and a null,
   * blank or missing path falls back to the placeholder drawable. The download and file read block
   * the calling thread, which is why createShortcut calls this on Dispatchers.Default.
   */
  suspend fun createShortcutIcon(
    context: Context,
    game: Game,
  ): IconCompat {
    val shortcutIcon: IconCompat

    if (game.icon.isNullOrBlank()) {
      shortcutIcon =
        IconCompat.createWithResource(
          context,
          R.drawable.icon_img_error_placeholder_400px,
        )
    } else {
      if (game.icon!!.startsWith("http")) {
        val bitmap = URL(game.icon!!).openStream().use { BitmapFactory.decodeStream(it) }
        shortcutIcon = IconCompat.createWithBitmap(bitmap)
      } else {
        if (File(game.icon!!).exists()) {
          val file = File(game.icon!!)
          val bitmap = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
          shortcutIcon = IconCompat.createWithBitmap(bitmap)
        } else {
          shortcutIcon =
            IconCompat.createWithResource(
              context,
              R.drawable.icon_img_error_placeholder_400px,
            )
        }
      }
    }

    return shortcutIcon
  }

  /**
   * Runs getGameList on the IO dispatcher so callers on the main thread do not read the game map
   * there.
   */
  suspend fun getGameListAsync() =
    withContext(Dispatchers.IO) {
      return@withContext getGameList()
    }

  suspend fun updateGameDbJob(
    updateDbUri: URL,
    updateDbFile: File,
    updateLastUpdateFile: File,
    updateLastUpdateUri: URL,
  ) {
    withContext(Dispatchers.IO) {
      try {
        // The whole body is read into memory before the file is opened, so a failed download
        // leaves the existing file as it was. The stamp is written only after the archive
        // succeeds; if the stamp download fails, the new archive stays paired with the old stamp.
        // Any exception ends the job with no signal to the caller.
        val updateDbContent = updateDbUri.readBytes()

        // Write file
        FileOutputStream(updateDbFile).use { updateDbContent.inputStream().copyTo(it) }

        FileOutputStream(updateLastUpdateFile).use { lastUpdateOutput ->
          updateLastUpdateUri.readBytes().inputStream().copyTo(lastUpdateOutput)
        }
      } catch (e: Exception) {
        // do nothing
      }
    }
  }

  /**
   * Adds one game from an RGA archive while a non-cancelable progress dialog is shown; it shows
   * dialogs directly, so it must run on the main thread, as addGame arranges. Flow: read the Game
   * from the archive, flag a duplicate if any mapped game has the same id, unpack into
   * game.folder, extract the icon, then register and save only a non-duplicate. isIdExist and succ
   * seed the duplicate and success flags; when the archive yields no Game, the result stays at
   * succ. afterTask runs after the result dialog on every path.
   */
  suspend fun addGameJob(
    context: Context,
    rgaFile: ZipFile,
    recyclerView: RecyclerView,
    isIdExist: Boolean,
    succ: Boolean,
    afterTask: () -> Unit,
  ) {
    var duplicateId = isIdExist
    var added = succ
    val progressDialog =
      SafeMaterialDialog(
        context,
      ).cancelable(false)
        .customView(R.layout.dialog_progress)
    // The indicator is handed to unrgaAsync so extraction progress shows inside this dialog.
    val progressLayout = progressDialog.getCustomView()
    val progressIndicator =
      progressLayout.findViewById<LinearProgressIndicator>(
        R.id.progress,
      )
    progressDialog.show()
    try {
      val gameObject = RGA.getGameAsync(rgaFile)

      gameObject?.let { game ->
        // check duplicate id
        GlobalStore.getGameMap().map.values.forEach { i ->
          if (i.id.contentEquals(game.id)) duplicateId = true
        }
        // Throws IllegalArgumentException when the id would leave the games directory, for example
        // "../x" or "a/b"; the catch below then reports failure.
        val gameDir = gameDirectory(game.id)
        // unrga
        RGA.unrgaAsync(
          context,
          rgaFile,
          File(game.folder),
          progressIndicator,
        )

        // copy icon file
        run {
          val rgaIconPath =
            File(gameDir, "icon.png")
          // extractRgaFile reports failure by returning false; the bundled asset is then copied
          // instead, and an error there is ignored so a missing icon does not fail the add.
          if (!RgaUtils.extractRgaFile(game.icon!!, rgaFile, rgaIconPath)) {
            // fall back to the bundled default icon
            withContext(Dispatchers.IO) {
              try {
                val defaultIcon = context.assets.open("icon.png")
                FileUtils.writeIsToFileAsync(defaultIcon, rgaIconPath)
              } catch (e: Exception) {
              }
            }
          }
        }

        // A duplicate id still has its files unpacked and its icon copied above, but the existing
        // map entry is not replaced.
        if (!duplicateId) {
          // register the game and save the game map in the background
          JoiPlay.gameMap?.let {
            gameMap ->
            gameMap.map[game.id] = game
          }
          // Persisting is handed to GameMapSaveWorker through WorkManager, so the save is not tied
          // to this coroutine; the in-memory map is already updated before the result dialog
          // appears.
          val saveGameMapWorkRequest =
            OneTimeWorkRequest.Builder(GameMapSaveWorker::class.java).build()

          WorkManager.getInstance(JoiPlay.appContext!!).enqueue(saveGameMapWorkRequest)

          val addedMessage = "Launcher : ${rgaFile.file.name} is added to the launcher"
          val addedLogContext = JoiPlay.appContext!!
          Log.d("JoiPlay", addedMessage)
          // Log writes run on their own IO scope with a handler that discards errors, so a logging
          // failure cannot reach this function.
          CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _ -> }) {
            addedLogContext.logUtilsLog2(addedMessage)
          }
        }
        // Set for duplicates too; with duplicateId true the warning dialog is shown instead of the
        // success one.
        added = true
      }
    } catch (e: Exception) {
      // Any exception from reading, unpacking or the id check lands here and leads to the failure
      // dialog.
      added = false
      val errorMessage = "Launcher : ${Log.getStackTraceString(e)}"
      val errorLogContext = JoiPlay.appContext!!
      Log.d("JoiPlay", errorMessage)
      CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _ -> }) {
        errorLogContext.logUtilsLog2(errorMessage)
      }
    }

    // One of three dialogs follows: failure when nothing was added, success for a new id, warning
    // for a duplicate.
    if (!added) {
      progressDialog.dismiss()
      SafeMaterialDialog(context).message(R.string.launcher_toast_add_failure)
        .positiveButton(R.string.dialog_ok) {
          it.dismiss()
        }
        .show()
    } else {
      progressDialog.dismiss()
    }
    if (added && !duplicateId) {
      SafeMaterialDialog(context).message(R.string.launcher_toast_add_success)
        .positiveButton(R.string.dialog_ok) {
          it.dismiss()
        }
        .show()
    } else if (added) {
      SafeMaterialDialog(context).message(R.string.launcher_toast_add_warning)
        .positiveButton(R.string.dialog_ok) {
          it.dismiss()
        }
        .show()
    }
    afterTask()
  }

  /**
   * Compares each game in the map with its catalog entry from MetadataLoader, matched by numeric
   * id, and posts one notification per game whose catalog version is newer and not on the ignore
   * list.
   */
  suspend fun checkGameUpdatesJob(context: Context) {
    val localGameDbList = MetadataLoader.loadGameEntries(context)
    val localGameDbMap = mutableMapOf<Int, GameEntry>()
    // Keys are id.toInt(), so a later entry with the same id replaces an earlier one; a
    // non-numeric catalog id throws here, outside any try, and ends the whole check.
    localGameDbList.forEach { i -> localGameDbMap[i.id.toInt()] = i }

    val notificationPendingUpdateGameList = mutableListOf<GameEntry>()
    var isGameIgnored: List<String>

    // update-ignore.json holds a JSON array of strings in the form id::version; a missing or
    // unreadable file means nothing is ignored.
    val gameIgnoredJsonFile = File("${context.filesDir.absolutePath}/update-ignore.json")
    if (!gameIgnoredJsonFile.exists()) {
      isGameIgnored = listOf<String>()
    } else {
      try {
        val gameIgnoredJsonString = gameIgnoredJsonFile.readText()
        isGameIgnored =
          Json.decodeFromString<List<String>>(gameIgnoredJsonString)
      } catch (e: Exception) {
        isGameIgnored = listOf()
      }
    }

    GlobalStore.getGameMap().map.forEach { (_, game) ->
      try {
        // A game whose id is not numeric throws here and is skipped by the catch below, as is one
        // whose version parseVersion cannot convert, such as "a1.2.3".
        if (localGameDbMap.containsKey(game.id.toInt())) {
          val localGame =
            localGameDbMap[game.id.toInt()]

          // localGameVersion comes from the installed game and remoteGameVersion from the catalog
          // entry.
          val localGameVersion =
            parseVersion(game.version)

          val remoteGameVersion =
            parseVersion(localGame?.version)
          val versionCompareResult: Double =
            remoteGameVersion.version - localGameVersion.version

          // Newer means a larger number, or the same number with a later VersionType. Example:
          // installed "b0.3" parses to (0.3, Beta) and catalog "0.3" to (0.3, Stable); the
          // difference is 0.0 and Stable > Beta, so an update is reported.
          if (versionCompareResult > 0 ||
            (
              versionCompareResult == 0.0 &&
                remoteGameVersion.type > localGameVersion.type
            )
          ) {
            // The ignore key is the catalog id and version with double quotes replaced by "~", so
            // id 42 with version 1.0 gives "42::1.0".
            if (
              !isGameIgnored.contains(
                "${localGame?.id}::${localGame?.version?.replace(
                  "\"",
                  "~",
                )}",
              )
            ) {
              notificationPendingUpdateGameList.add(localGameDbMap[game.id.toInt()]!!)
            }
          }
        }
      } catch (e: Exception) {
      }
    }

    // For each pending entry, tapping the notification opens MainActivity with action
    // JoiPlay.GameUpdate.ACTION and the id, title, version and links as extras.
    notificationPendingUpdateGameList.forEach {
      val notification = GameUpdateNotification(context, it)
      val links = try {
        JSONArray(it.links)
      } catch (e: Exception) {
        JSONArray()
      }

      val notificationContext = notification.context
      val intent = Intent(notificationContext, MainActivity::class.java)
      intent.action = "JoiPlay.GameUpdate.ACTION"
      intent.putExtra("id", it.id.toInt())
      intent.putExtra("title", it.title)
      intent.putExtra("version", it.version)
      intent.putExtra("links", it.links)
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      // The request code is the game id, so each game gets its own PendingIntent; FLAG_IMMUTABLE
      // is required for PendingIntents from API 31 on.
      val pendingIntent =
        PendingIntent.getActivity(notificationContext, it.id.toInt(), intent, PendingIntent.FLAG_IMMUTABLE)

      // Posted on the "JoiPlay.GameUpdate" channel created in setupNotificationChannels; on API 26
      // and later the notification is not shown unless that channel exists.
      notification.notification =
        NotificationCompat.Builder(notificationContext, "JoiPlay.GameUpdate")
          .setSmallIcon(R.drawable.ic_notification)
          .setContentTitle(notificationContext.getString(R.string.notification_game_update_title))
          .setContentText(
            notificationContext.getString(R.string.notification_game_update_text, it.title, it.version),
          )
          .setStyle(
            NotificationCompat.BigTextStyle().bigText(
              notificationContext.getString(R.string.notification_game_update_text, it.title, it.version),
            ),
          )
          .setPriority(NotificationCompat.PRIORITY_DEFAULT)
          .setContentIntent(pendingIntent)
          .setAutoCancel(true)
          .build()
      notification.show()
    }
  }

  /**
   * Resolves the game's folder under the shared games directory and rejects any id whose canonical
   * path is not a direct child, so ids containing separators or ".." cannot point elsewhere.
   */
  private fun gameDirectory(id: String): File {
    val gamesDir = File(Environment.getExternalStorageDirectory().absolutePath + "/JoiPlay/games")
    val dir = File(gamesDir, id)
    if (dir.canonicalFile.parentFile != gamesDir.canonicalFile) {
      throw IllegalArgumentException("Invalid game id: $id")
    }
    return dir
  }

  /**
   * Turns a free-form version string into a Version: the first run of digits and dots is the
   * number, and the text before it picks the type. Branches are tried in the order alpha, stable,
   * beta, release candidate, so a prefix matching several takes the first. Null or "*" gives (0.0,
   * Stable), as does a string no branch accepts. Examples: "1.2" gives (1.2, Stable), "b0.3" gives
   * (0.3, Beta), "rc1" gives (1.0, RC).
   */
  private fun parseVersion(version: String?): Version {
    val DEFAULT_VERSION = Version(0.0, VersionType.Stable)

    if (version == null || version == "*") return DEFAULT_VERSION

    val typeEndsAtRegex = "[^\\.\\d]+".toRegex()
    val splitRegex = "\\d[\\.\\d]*".toRegex()
    val isIncludesAlphaRegex = "[aA]".toRegex()
    val isIncludesBetaRegex = "[bB]".toRegex()
    val isIncludesReleaseCandidateRegex =
      "([rR][cC]|[sS](ca|olid)|[lL]aunch|0[\\.\\d]?1)".toRegex()
    val isStableRegex = "([vV]|[rR]|alpha|beta).[0-9]+".toRegex()

    // left[0] is the text before the first number; split returns at least one element, so left[0]
    // exists even when there are no digits.
    val left = version.split(splitRegex)
    // right is the first number or, when there is no digit, the text before the first character
    // that is neither a dot nor a digit; "..0" is collapsed to ".".
    val right =
      (splitRegex.find(version)?.value ?: version.split(typeEndsAtRegex)[0])
        .replace(Regex("\\.\\.0"), ".")
    val parsed: Version

    when {
      // A plain number such as "1.2" has no prefix and is a stable version.
      left[0].isEmpty() && right.toDoubleOrNull() != null -> parsed =
        Version(
          right.toDouble(),
          VersionType.Stable,
        )

      left[0].contains(isIncludesAlphaRegex) -> parsed =
        Version(
          right.toDouble(),
          VersionType.Alpha,
        )

      left[0].contains(isStableRegex) -> parsed =
        Version(
          right.toDouble(),
          VersionType.Stable,
        )

      left[0].contains(isIncludesBetaRegex) -> parsed =
        Version(
          right.toDouble(),
          VersionType.Beta,
        )

      left[0].contains(isIncludesReleaseCandidateRegex) -> parsed =
        Version(
          right.toDouble(),
          VersionType.RC,
        )

      else ->
        parsed =
          if (version.contains(isStableRegex)) {
            // Fallback for strings with a v, r, alpha or beta marker that no prefix branch took:
            // after collapsing "..0", the part before the first '-' is kept and a leading "."
            // becomes "0." before conversion.
            val normalized = version.replace(Regex("\\.\\.0"), ".")

            if ('-' in normalized) {
              Version(
                normalized.split("-")[0].replace("^\\.".toRegex(), "0.")
                  .toDouble(),
                VersionType.Stable,
              )
            } else {
              Version(
                normalized.replace("^\\.".toRegex(), "0.").toDouble(),
                VersionType.Stable,
              )
            }
          } else {
            Version(
              DEFAULT_VERSION.version,
              DEFAULT_VERSION.type,
            )
          }
    }

    return parsed
  }

  /**
   * Moves every game flagged scoped into the shared games directory, one at a time, while
   * progressDialog is shown on the main thread. For each game it checks free space, copies,
   * deletes the source, then clears scoped, updates folder and saves a freshly loaded game map. A
   * copy error or too little space stops the loop; games already moved stay moved and the rest
   * stay scoped.
   */
  suspend fun moveToExternalStorageJob(
    progressDialog: SafeMaterialDialog,
    context: Context,
  ) {
    val scopedStorageGames =
      GlobalStore.getGameMap().map.values.filter { it.scoped == true }

    if (scopedStorageGames.isNotEmpty()) {
      val uiThread = Handler(Looper.getMainLooper())
      uiThread.post {
        progressDialog.show()
      }

      scopedStorageGames.forEach {
        val gameFolder = File(it.folder)
        // Total bytes of the regular files under the folder; directory entries count as 0.
        val neededSpace =
          gameFolder.walkTopDown().sumOf { file -> if (file.isFile) file.length() else 0L }

        val available = StatFs(Environment.getExternalStorageDirectory().path)
        // Space available to the app, recomputed for each game so earlier copies are counted; the
        // copy starts only when this is strictly greater than the needed bytes.
        val freeSpace = available.blockSizeLong * available.availableBlocksLong

        val destUri =
          File("${Environment.getExternalStorageDirectory().absolutePath}/JoiPlay/games/${it.id}")

        if (freeSpace > neededSpace) {
          try {
            destUri.mkdirs()
            FileUtils.copyDirectory(gameFolder, destUri)
            // The source is deleted only after copyDirectory returns without throwing.
            gameFolder.deleteRecursively()
          } catch (err: Exception) {
            Log.d("LauncherUtils", Log.getStackTraceString(err))
            uiThread.post { progressDialog.dismiss() }
            return
          }

          it.folder = destUri.absolutePath
          it.scoped = false

          // The map is reloaded from storage, only this entry is replaced before saving, and the
          // result is published to JoiPlay.gameMap so other code sees the new folder.
          val gameMap = GameMapLoader.INSTANCE.load()
          gameMap.map[it.id] = it
          gameMap.save()

          // load to instance
          JoiPlay.gameMap = gameMap
        } else {
          uiThread.post {
            progressDialog.dismiss()
            SafeMaterialDialog(context).message(R.string.game_migrate_07)
              .positiveButton(R.string.dialog_ok) { it.dismiss() }
              .show()
          }

          return
        }
      }

      // Reached after every scoped game has moved; the dialog is dismissed and the same
      // game_migrate_07 message is shown as on the low-space path.
      uiThread.post {
        progressDialog.dismiss()
        SafeMaterialDialog(context).message(R.string.game_migrate_07)
          .positiveButton(R.string.dialog_ok) { it.dismiss() }
          .show()
      }
    }
  }


    /**
     * Entry point for adding a game from a picked archive: logs the attempt, rejects an archive
     * that RgaUtils.isValidRga does not accept with a snackbar, and otherwise runs addGameJob on
     * the main dispatcher, calling fragmentAction when it ends. context must be a MainActivity for
     * the snackbar path; any other context makes the cast throw, which the catch logs.
     */
    fun addGame(
        context: Context,
        recyclerView: RecyclerView,
        zipFile: ZipFile,
        fragmentAction: LauncherFragmentAction
    ) {
        try {
            val logMsg = "Launcher : Adding ${zipFile.file.name} to launcher."
            val appContext = JoiPlay.appContext!!
            Log.d("JoiPlay", logMsg)
            CoroutineScope(Dispatchers.IO).launch(LogExceptionHandler(CoroutineExceptionHandler.Key, 3)) {
                appContext.logUtilsLog2(logMsg)
            }
            // With isRunInThread set, zip4j runs archive operations on a background thread and
            // returns before the work finishes.
            zipFile.isRunInThread = true

            // Both refs start false and are not changed here; their values are passed as the
            // duplicate and success seeds of addGameJob.
            val cancelled = Ref.BooleanRef().apply { element = false }
            val processed = Ref.BooleanRef().apply { element = false }

            // Show snackbar if the archive is not valid
            if (!RgaUtils.isValidRga(zipFile)) {
                showSnackbar(context, (context as MainActivity).window.decorView, R.string.invalid_rga)
                return
            }

            CoroutineScope(Dispatchers.Main).launch(LogExceptionHandler(CoroutineExceptionHandler.Key, 0)) {
                addGameJob(context, zipFile, recyclerView, processed.element, cancelled.element) { fragmentAction.invoke() }
            }
        } catch (e: Exception) {
            val errLog = "Launcher : ${Log.getStackTraceString(e)}"
            val appContext = JoiPlay.appContext!!
            Log.d("JoiPlay", errLog)
            CoroutineScope(Dispatchers.IO).launch(LogExceptionHandler(CoroutineExceptionHandler.Key, 3)) {
                appContext.logUtilsLog2(errLog)
            }
        }
    }

    /**
     * Runs checkGameUpdatesJob on IO; the activity serves as the Context for reading files and
     * building notifications.
     */
    fun checkGameUpdates(activity: MainActivity) {
        CoroutineScope(Dispatchers.IO).launch(LogExceptionHandler(CoroutineExceptionHandler.Key, 1)) {
            checkGameUpdatesJob(activity)
        }
    }

    /**
     * Builds an intent that opens ShortcutActivity with the game id, makes the icon on
     * Dispatchers.Default, then posts DispatchRunnable to the main thread with the icon holder.
     */
    fun createShortcut(context: Context, game: Game) {
        val shortcutActivity = ShortcutActivity::class.java
        val shortcutIntent = Intent(context, shortcutActivity).apply {
            action = Intent.ACTION_MAIN
            putExtra("id", game.id)
        }

        val iconCompat = Ref.ObjectRef<IconCompat?>().apply { element = null }

        // Launch coroutine
        val job = CoroutineScope(Dispatchers.Default).launch(LaunchErrorHandler(context, game, shortcutIntent)) {
            iconCompat.element = createShortcutIcon(context, game)
        }

        // Register completion callback
        job.invokeOnCompletion {
            // invokeOnCompletion fires on success, failure or cancellation; when
            // createShortcutIcon threw, iconCompat.element is still null and LaunchErrorHandler
            // has received the exception.
            Handler(Looper.getMainLooper()).post(DispatchRunnable(context, game, iconCompat, shortcutIntent, 1))
        }
    }

    /**
     * Looks for a file with extension asar, ignoring case, in the game folder itself, then
     * resources, www and www/resources; the first match wins and null means none. Only direct
     * children are checked, and a missing folder is skipped because listFiles returns null for it.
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
     * Returns a direct child whose extension, ignoring case, is rgssad, rgss2a or rgss3a, or null
     * when there is none or file is not a readable directory; among several, the first in
     * listFiles order wins, and that order is unspecified.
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

    /**
     * Keeps only ASCII letters and digits, so "My Game 2!" becomes "MyGame2". When none remain, it
     * builds one random lowercase letter per character of the title, so a two-character title
     * gives two letters and an empty title stays empty.
     */
    fun makeUniqueId(title: String): String {
        var modifiedTitle = title.replace("[^A-Za-z0-9]".toRegex(), "")

        if (modifiedTitle.isBlank()) {
            // If the title has no Latin letters or digits, the result is blank
            // Generate a random string instead, seeded with the current time
            val currentTime = System.currentTimeMillis()
            // Seeded with the current time, so calls in the same millisecond with titles of equal
            // length produce the same letters.
            val random = Random(seed = currentTime)
            for (c in title) {
                modifiedTitle += ('a'..'z').random(random)
            }
        }

        return modifiedTitle
    }

    /**
     * Copies the game map's values into a new list in map iteration order; on any error it logs
     * and returns an empty list instead of throwing.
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
                appContext.logUtilsLog2(errMsg)
            }
            return ArrayList()
        }

        return gameList
    }

    fun isContentFilterEnabled(): Boolean {
        return PrimitiveDataReader.getBoolean("contentFilter", GlobalStore.getSettings().app, false)
    }

    /**
     * False for a missing path. True when the device reports fewer than two external files
     * directories, meaning no secondary volume, or runs API 30 (R) or later. Otherwise true only
     * for paths starting with /sdcard or containing /storage/emulated/ or the app package name, so
     * /storage/1234-ABCD/Games gives false.
     */
    fun isPathAccessible(path: File): Boolean {
        if (!path.exists()) return false

        val appContext = JoiPlay.appContext!!
        if (appContext.getExternalFilesDirs("").size < 2) {
            return true
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true
        }

        val pathStr = path.absolutePath
        val isPathAccessible = pathStr.startsWith("/sdcard") ||
                pathStr.contains("/storage/emulated/") ||
                pathStr.contains("cyou.joiplay.joiplay")

        return isPathAccessible
    }

    /**
     * Colors the snackbar from the current theme, background from colorPrimary and text from
     * colorOnPrimary; TypedValue.data holds a color only when the attribute resolves to a color
     * value.
     */
    fun showSnackbar(context: Context, view: View, message: Int) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)

        // Apply custom background color
        val backgroundValue = TypedValue()
        context.theme.resolveAttribute(R.attr.colorPrimary, backgroundValue, true)
        snackbar.view.setBackgroundColor(backgroundValue.data)

        // Apply custom text color
        val textView: TextView = snackbar.view.findViewById(R.id.snackbar_text)
        val textValue = TypedValue()
        context.theme.resolveAttribute(R.attr.colorOnPrimary, textValue, true)
        textView.setTextColor(textValue.data)

        snackbar.show()
    }

    /**
     * Offers a download for a missing runtime: the rpgm and mkxp-z types and renpy name their
     * plugin, other types use the engine display name from EngineDetector. The dialog is posted to
     * the main looper, so this may be called from any thread; Download opens the server URL in a
     * viewer.
     */
    fun showRuntimeNotice(context: Context, type: String) {
        var url = Servers.url("https://gamehub.example")

        var message = ""
        message = when (type) {
            "rpgmxp" -> context.getString(R.string.runtime_not_installed, "RPG Maker Plugin")
            "mkxp-z" -> context.getString(R.string.runtime_not_installed, "RPG Maker Plugin")
            "rpgmvx" -> context.getString(R.string.runtime_not_installed, "RPG Maker Plugin")
            "rpgmvxace" -> context.getString(R.string.runtime_not_installed, "RPG Maker Plugin")
            "renpy" -> context.getString(R.string.runtime_not_installed, "Ren'Py Plugin")
            else -> context.getString(R.string.runtime_not_installed_other, EngineDetector.getEngineDisplayName(type))
        }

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

    /**
     * Launches item through an installed runtime with an implicit action of the form
     * cyou.joiplay.runtime.<type>.run. Settings come from the game's own file or, when none loads,
     * the global ones; toggles in settings.essentials add fix scripts to postloadScripts, while
     * preloadScripts stays empty.
     */
    fun launchGame(context: Context, item: Game, extras: Bundle? = null, flags: Int? = null) {
        val settings = SettingsFactory.load(item) ?: GlobalStore.getSettings()

        val preloadScripts = ArrayList<String>()
        val postLoadScripts = ArrayList<String>()

        // Defaults differ: pokefix, inorifix and disableautotiles are on unless turned off, while
        // pokeinput is off unless turned on.
        if (PrimitiveDataReader.getBoolean("pokefix", settings.essentials, true)) {
            postLoadScripts.add("pokefix.rb")
        }
        if (PrimitiveDataReader.getBoolean("inorifix", settings.essentials, true)) {
            postLoadScripts.add("inoritilemapfix.rb")
        }
        if (PrimitiveDataReader.getBoolean("pokeinput", settings.essentials, false)) {
            postLoadScripts.add("pokeinput.rb")
        }
        if (PrimitiveDataReader.getBoolean("disableautotiles", settings.essentials, true)) {
            postLoadScripts.add("disableautotiles.rb")
        }
        val runtimeManager = GlobalStore.getHelper()
        val data = IntentData(null, Intent())
        data.runtimeInfo = null
        data.intent = Intent()

        // Installed runtimes that support this game type
        val gameType = item.type
        val compatibleRuntimes = ArrayList<RuntimeInfo>()
        for (info in runtimeManager.listInstalledRuntimes()) {
            if (info.supportedTypes.contains(gameType)) {
                compatibleRuntimes.add(info)
            }
        }

        // A single compatible runtime is used as is; for renpy types RuntimeDetector picks among
        // them; otherwise the highest versionCode wins. With no compatible runtime, runtime is
        // null, the intent gets no package and the system resolves the action.
        val runtime: RuntimeInfo? = if (compatibleRuntimes.size == 1) {
            compatibleRuntimes[0]
        } else if (item.type.contains("renpy")) {
            RuntimeDetector.findRuntime(item, compatibleRuntimes)
        } else {
            compatibleRuntimes.maxByOrNull { it.versionCode }
        }

        // Offer a better Ren'Py runtime when one is available but not the chosen one
        if (item.type.contains("renpy")) {
            // data.runtimeInfo is set only when the detector, given the compatible runtimes plus
            // runtimeManager.runtimes, picks a different package than the chosen one, including
            // when none was chosen but one is suggested; that routes the launch through the dialog
            // below.
            val availableRuntimes = runtimeManager.runtimes
            if (availableRuntimes.isNotEmpty()) {
                val suggested = RuntimeDetector.findRuntime(
                    item,
                    ArrayList(compatibleRuntimes.toList() + availableRuntimes.toList())
                )
                if (runtime?.packageName != suggested?.packageName) {
                    data.runtimeInfo = suggested
                }
            }
        }

        // For godot, the signed value of byte index 8 of each .pck file in the game folder is
        // appended to item.type, so a byte of 3 turns "godot" into "godot3". This runs after the
        // runtime choice, changes item in place, and affects both the action name and the
        // serialized game.
        if (item.type == "godot") {
            try {
                val gameDir = File(item.folder)
                val allFiles = gameDir.listFiles()
                if (allFiles != null) {
                    for (file: File in allFiles) {
                        if (file.extension == "pck") {
                            val b = ByteArray(9)
                            FileInputStream(file).use { it.read(b) }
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

        // The game and settings travel as JSON strings. extras are merged last, so they can
        // overwrite these keys, and a non-null flags replaces all flags, including
        // FLAG_ACTIVITY_NEW_TASK.
        data.intent?.apply {
            action = "cyou.joiplay.runtime.${item.type}.run"
            if (runtime != null) {
                setPackage(runtime.packageName)
            }
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putStringArrayListExtra("preloadScripts", preloadScripts)
            putStringArrayListExtra("postloadScripts", postLoadScripts)
            putExtra("game", Json.encodeToString(Game.serializer(), item))
            putExtra("settings", Json.encodeToString(Settings.serializer(), settings))
            if (extras != null) {
                putExtras(extras)
            }
            if (flags != null) {
                this.flags = flags
            }
        }

        // With a suggested runtime, a dialog names it and Download starts the same launch intent;
        // otherwise the game starts at once.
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

    /**
     * Starts the catalog download on IO through updateGameDbJob, writing metadata.zip and
     * catalog_last_updated under filesDir.
     */
    fun updateGameDb(context: Context): Job {
        val databaseUrl = URL(Servers.url("https://gamehub.example/catalog/metadata.zip"))
        val databaseDestination = File("${context.filesDir.absolutePath}/metadata.zip")
        val timestampUrl = URL(Servers.url("https://gamehub.example/catalog/last_updated"))
        val timestampDestination = File("${context.filesDir.absolutePath}/catalog_last_updated")

        // The Job is returned so a caller can wait for the download.
        return CoroutineScope(Dispatchers.IO).launch(LogExceptionHandler(CoroutineExceptionHandler.Key, 2)) {
            updateGameDbJob(databaseUrl, databaseDestination, timestampDestination, timestampUrl)
        }
    }

    /**
     * True once scheduleNotifications has run; kept in the app's "Configuration" preferences.
     */
    fun isNotificationSetupDone(): Boolean =
        JoiPlay.appContext.getSharedPreferences("Configuration", Context.MODE_PRIVATE)
            .getBoolean("notificationSetupDone", false)

    /**
     * The channels the app posts to: app and runtime updates ("JoiPlay.Update") and game updates
     * ("JoiPlay.GameUpdate"). Channels exist from API 26 (O) on.
     */
    fun setupNotificationChannels(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(
                NotificationChannel(
                    "JoiPlay.Update",
                    context.getString(R.string.update_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT,
                ).apply { description = context.getString(R.string.update_notification_channel_description) },
            )
            // This id must match the one used by the notification builder in checkGameUpdatesJob;
            // creating a channel that already exists does not change its importance.
            manager.createNotificationChannel(
                NotificationChannel(
                    "JoiPlay.GameUpdate",
                    context.getString(R.string.game_update_channel),
                    NotificationManager.IMPORTANCE_DEFAULT,
                ).apply { description = context.getString(R.string.game_update_channel_desc) },
            )
        }
    }

    /**
     * Checks app and runtime updates once a day through UpdateWorker, kept once under its name, and
     * records that the setup is done.
     */
    fun scheduleNotifications(context: Context) {
        // KEEP leaves an existing schedule with this name untouched, so calling this again does
        // not restart the daily period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "JoiPlay.Update",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(UpdateWorker::class.java, 1, TimeUnit.DAYS).build(),
        )
        // The flag is set right after enqueueing, and apply() writes it asynchronously;
        // isNotificationSetupDone reads it back.
        context.getSharedPreferences("Configuration", Context.MODE_PRIVATE).edit()
            .putBoolean("notificationSetupDone", true).apply()
    }
}
