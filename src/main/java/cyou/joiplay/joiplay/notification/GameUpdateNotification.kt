/*
 * Registers the "JoiPlay.GameUpdate" channel on Android 8+ and, on show, adds the game's version
 * to update-ignore.json in the app's files dir so it is not reported again. The ignore-list update
 * runs on an IO coroutine that show does not wait for. The notification field is not assigned
 * here, so show posts something only if a caller set it first.
 */
package cyou.joiplay.joiplay.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.GameEntry
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class GameUpdateNotification(val context: Context, val gameEntry: GameEntry) {
  /**
   * The game id doubles as the notification id, so a later post for the same game replaces the
   * earlier one.
   */
  val gameId = gameEntry.id.toInt()
  var notification: Notification? = null

  init {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val name = context.getString(R.string.game_update_channel)
      val description = context.getString(R.string.game_update_channel_desc)
      // Android keeps one channel per id, so creating it again on each instance does not add
      // duplicates.
      val channel = NotificationChannel("JoiPlay.GameUpdate", name, NotificationManager.IMPORTANCE_DEFAULT)
      channel.description = description
      val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      notificationManager.createNotificationChannel(channel)
    }
  }

  fun show() {
    val version = gameEntry.version
    if (!version.isNullOrBlank()) {
      // Records this game version in the ignore list so it is not reported again
      CoroutineScope(Dispatchers.IO).launch {
        try {
          // Quotes become ~, e.g. version 1.0"b is stored as 12::1.0~b for game 12.
          val escapedVersion = version.replace("\"", "~")
          val ignoreKey = "$gameId::$version".replace("\"", "~")
          val updateFile = File("${context.filesDir.absolutePath}/update-ignore.json")
          var updateIgnore: MutableList<String> = mutableListOf()
          if (updateFile.exists()) {
            try {
              updateIgnore = (Json.decodeFromString(ListSerializer(String.serializer()), updateFile.readText())).toMutableList()
            } catch (e: Exception) {
              // An unreadable file is treated as empty, and the next write overwrites it.
              updateIgnore = mutableListOf()
            }
          }
          // The checked key and the added entry build the same string, since the int game id has
          // no quotes.
          if (!updateIgnore.contains(ignoreKey)) {
            updateIgnore.add("$gameId::$escapedVersion")
            updateFile.writeText(Json.encodeToString(ListSerializer(String.serializer()), updateIgnore))
            Log.d("GameUpdate", "Ignored $gameId::$version")
          } else {
            // This only ends the coroutine; show still goes on to post.
            return@launch
          }
        } catch (e: Exception) {
          Log.d("GameUpdate", Log.getStackTraceString(e))
        }
      }
    }

    // Runs at once after launch, not after the ignore-list write finishes.
    val notificationManager = NotificationManagerCompat.from(context)
    if (notification != null) {
      notificationManager.notify(gameId, notification!!)
    }
  }

  companion object
}
