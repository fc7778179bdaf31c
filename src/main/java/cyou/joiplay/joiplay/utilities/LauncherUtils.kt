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
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.progressindicator.LinearProgressIndicator
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.JoiPlay.Companion.GameMapSaveWorker
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.adapters.GameListAdapter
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlin.io.walkTopDown
import net.lingala.zip4j.ZipFile
import org.json.JSONArray

object LauncherUtils {
  enum class VersionType {
    Alpha,
    Beta,
    RC,
    Stable,
  }

  data class Version(
    val version: Double,
    val type: VersionType,
  )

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
        val bitmap = BitmapFactory.decodeStream(URL(game.icon!!).openStream())
        shortcutIcon = IconCompat.createWithBitmap(bitmap)
      } else {
        if (File(game.icon!!).exists()) {
          val file = File(game.icon!!)
          val bitmap = BitmapFactory.decodeStream(FileInputStream(file))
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
        val updateDbContent = updateDbUri.readBytes()

        // Write file
        updateDbContent.inputStream().copyTo(FileOutputStream(updateDbFile))

        val lastUpdateOutput = FileOutputStream(updateLastUpdateFile)
        updateLastUpdateUri.readBytes().inputStream().copyTo(lastUpdateOutput)
      } catch (e: Exception) {
        // do nothing
      }
    }
  }

  suspend fun addGameJob(
    context: Context,
    rgaFile: ZipFile,
    gameRecyclerView1: RecyclerView,
    isIdExist: Boolean,
    succ: Boolean,
    afterTask: () -> Unit,
  ) {
    var isIdExist1 = isIdExist
    var succ1 = succ
    val progressDialog =
      SafeMaterialDialog(
        context,
      ).cancelable(false)
        .customView(R.layout.dialog_progress)
    val progressLayout = progressDialog.getCustomView()
    val progressIndicator =
      progressLayout.findViewById<LinearProgressIndicator>(
        R.id.progress_indicator,
      )
    progressDialog.show()
    try {
      val gameObject = RGA.getGameAsync(rgaFile)

      gameObject?.let { game ->
        // check duplicate id
        val currentGameRecyclerViewAdapter1 = (gameRecyclerView1.adapter as GameListAdapter)
        currentGameRecyclerViewAdapter1.games.toList().forEach { i ->
          if (i.id.contentEquals(game.id)) isIdExist1 = true
        }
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
          if (!RgaUtils.extractRgaFile(game.icon!!, rgaFile, rgaIconPath)) {
            // fall back to the bundled default icon
            withContext(Dispatchers.IO) {
              try {
                val defaultIcon = context.assets.open("icon.png")
                FileUtils.writeStreamToFile(defaultIcon, rgaIconPath)
              } catch (e: Exception) {
              }
            }
          }
        }

        if (!isIdExist1) {
          // register the game and save the game map in the background
          JoiPlay.gameMap?.let {
            gameMap ->
            gameMap.map[game.id] = game
          }
          val saveGameMapWorkRequest =
            OneTimeWorkRequest.Builder(GameMapSaveWorker::class.java).build()

          WorkManager.getInstance(JoiPlay.appContext!!).enqueue(saveGameMapWorkRequest)

          val addedMessage = "Launcher : ${rgaFile.file.name} is added to the launcher"
          val addedLogContext = JoiPlay.appContext!!
          Log.d("JoiPlay", addedMessage)
          CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _ -> }) {
            addedLogContext.log(addedMessage)
          }
        }
        succ1 = true
      }
    } catch (e: Exception) {
      succ1 = false
      val errorMessage = "Launcher : ${Log.getStackTraceString(e)}"
      val errorLogContext = JoiPlay.appContext!!
      Log.d("JoiPlay", errorMessage)
      CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _ -> }) {
        errorLogContext.log(errorMessage)
      }
    }

    if (!succ1) {
      progressDialog.dismiss()
      SafeMaterialDialog(context).message(R.string.launcher_toast_add_failure)
        .positiveButton(R.string.dialog_ok) {
          it.dismiss()
        }
        .show()
    } else {
      progressDialog.dismiss()
    }
    if (!isIdExist1) {
      SafeMaterialDialog(context).message(R.string.launcher_toast_add_success)
        .positiveButton(R.string.dialog_ok) {
          it.dismiss()
        }
        .show()
    } else {
      SafeMaterialDialog(context).message(R.string.launcher_toast_add_warning)
        .positiveButton(R.string.dialog_ok) {
          it.dismiss()
        }
        .show()
    }
    afterTask()
  }

  suspend fun checkGameUpdatesJob(context: Context) {
    val localGameDbList = loadGameEntries(context)
    val localGameDbMap = mutableMapOf<Int, GameEntry>()
    localGameDbList.forEach { i -> localGameDbMap[i.id.toInt()] = i }

    val notificationPendingUpdateGameList = mutableListOf<GameEntry>()
    var isGameIgnored: List<String>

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

    JoiPlay.currentGameMap().map.forEach { (_, game) ->
      try {
        if (localGameDbMap.containsKey(game.id.toInt())) {
          val localGame =
            localGameDbMap[game.id.toInt()]

          val localGameVersion =
            parseVersion(game.version)

          val remoteGameVersion =
            parseVersion(localGame?.version)
          val versionCompareResult: Double =
            remoteGameVersion.version - localGameVersion.version

          if (versionCompareResult > 0 ||
            (
              versionCompareResult == 0.0 &&
                remoteGameVersion.type > localGameVersion.type
            )
          ) {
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
      intent.putExtra("id", it.id)
      intent.putExtra("title", it.title)
      intent.putExtra("version", it.version)
      intent.putExtra("links", it.links)
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      val pendingIntent =
        PendingIntent.getActivity(notificationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE)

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
      notification.post()
    }
  }

  private fun gameDirectory(id: String): File {
    val gamesDir = File(Environment.getExternalStorageDirectory().absolutePath + "/JoiPlay/games")
    val dir = File(gamesDir, id)
    if (dir.canonicalFile.parentFile != gamesDir.canonicalFile) {
      throw IllegalArgumentException("Invalid game id: $id")
    }
    return dir
  }

  private fun parseVersion(version: String?): Version {
    val DEFAULT_VERSION = Version(0.0, VersionType.Stable)

    if (version == null || version == "*") return DEFAULT_VERSION
    val soul = version

    val typeEndsAtRegex = "[^\\.\\d]+".toRegex()
    val splitRegex = "\\d[\\.\\d]*".toRegex()
    val isIncludesAlphaRegex = "[aA]".toRegex()
    val isIncludesBetaRegex = "[bB]".toRegex()
    val isIncludesReleaseCandidateRegex =
      "([rR][cC]|[sS](ca|olid)|[lL]aunch|0[\\.\\d]?1)".toRegex()
    val isStableRegex = "([vV]|[rR]|alpha|beta).[0-9]+".toRegex()

    val left = soul.split(splitRegex)
    val right =
      (splitRegex.find(soul)?.value ?: soul.split(typeEndsAtRegex)[0])
        .replace(Regex("\\.\\.0"), ".")
    val version: Version

    when {
      left[0].contains(isIncludesAlphaRegex) -> version =
        Version(
          right.toDouble(),
          VersionType.Alpha,
        )

      left[0].contains(isStableRegex) -> version =
        Version(
          right.toDouble(),
          VersionType.Stable,
        )

      left[0].contains(isIncludesBetaRegex) -> version =
        Version(
          right.toDouble(),
          VersionType.Beta,
        )

      left[0].contains(isIncludesReleaseCandidateRegex) -> version =
        Version(
          right.toDouble(),
          VersionType.Beta,
        )

      else ->
        version =
          if (soul.contains(isStableRegex)) {
            val m = soul.replace(Regex("\\.\\.0"), ".")

            if ('-' in m) {
              Version(
                m.split("-")[0].replace("^\\.".toRegex(), "0.")
                  .toDouble(),
                VersionType.Stable,
              )
            } else {
              Version(
                m.replace("^\\.".toRegex(), "0.").toDouble(),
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

    return version
  }

  suspend fun moveToExternalStorageJob(
    progressDialog: SafeMaterialDialog,
    context: Context,
  ) {
    val scopedStorageGames =
      JoiPlay.currentGameMap().map.values.filter { it.scoped == true }

    if (scopedStorageGames.isNotEmpty()) {
      val uiThread = Handler(Looper.getMainLooper())
      uiThread.post {
        progressDialog.show()
      }

      scopedStorageGames.forEach {
        val gameFolder = File(it.folder)
        val gameFileLength =
          gameFolder.walkTopDown().sumOf { file -> if (file.isFile) file.length() else 0L }
        val neededSpace = gameFileLength

        val available = StatFs(Environment.getDataDirectory().path)
        val freeSpace = available.blockSizeLong * available.availableBlocksLong

        val destUri =
          File("${Environment.getExternalStorageDirectory().absolutePath}/JoiPlay/games/${it.id}")

        if (freeSpace > neededSpace) {
          try {
            destUri.mkdirs()
            FileUtils.copyDirectory(gameFolder, destUri)
            gameFolder.deleteRecursively()
          } catch (err: Exception) {
            Log.d("LauncherUtils", Log.getStackTraceString(err))
            return
          }

          it.folder = destUri.absolutePath
          it.scoped = false

          val gameMap = GameMapLoader.load()
          gameMap.map[it.id] = it
          gameMap.save()

          // load to instance
          JoiPlay.gameMap = gameMap
        } else {
          Handler(Looper.getMainLooper())
          progressDialog.dismiss()
          SafeMaterialDialog(context).message(R.string.game_migrate_07)
            .positiveButton(R.string.dialog_ok) { it.dismiss() }
            .show()

          return
        }
      }

      Handler(Looper.getMainLooper())
      progressDialog.dismiss()
      SafeMaterialDialog(context).message(R.string.game_migrate_07)
        .positiveButton(R.string.dialog_ok) { it.dismiss() }
        .show()
    }
  }
}
