/*
 * Deletes unused game folders under JoiPlay/games on external storage while showing an ongoing
 * foreground notification. All the work starts in onCreate: it registers the channel, puts the
 * service in the foreground, then launches an IO coroutine. The coroutine lists the game
 * directories, spares any that contain a folder of a game in GlobalStore's game map, and deletes
 * the rest whose names are 12 lowercase hex characters. When the coroutine ends, whether normally
 * or after a logged exception, the service stops itself.
 */
package cyou.joiplay.joiplay.services

import app.config.GlobalStore
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.Environment
import android.util.Log
import androidx.core.app.NotificationCompat
import cyou.joiplay.joiplay.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class ClearCacheService : Service() {
    private val logTag = "ClearCacheService"

    private val notificationId = 3244
    private val channelId = "JoiPlay.CacheClear"

    override fun onCreate() {
        super.onCreate()

        // Notification channels exist only from API 26. The builder below passes channelId on
        // every version, and older versions ignore it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val name = getString(R.string.cache_clear_notification_channel_name)
            val descriptionText = getString(R.string.cache_clear_notification_channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, name, importance).apply {
                description = descriptionText
            }
            // Register the channel with the system
            val notificationManager: NotificationManager =
                getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        var builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification_logo)
            .setContentTitle(getString(R.string.cache_clear_notification_title))
            .setContentText(getString(R.string.cache_clear_notification_content_text))
            .setStyle(NotificationCompat.BigTextStyle().bigText(getString(R.string.cache_clear_notification_content_text)))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOngoing(true)
            .setAutoCancel(false)

        val notification = builder.build()

        // This is called in onCreate before the coroutine is launched, so the notification is
        // already showing for the whole deletion.
        startForeground(notificationId, notification)

        // Exceptions from the coroutine, such as a failed file access, are only logged;
        // invokeOnCompletion still runs and stops the service.
        val errorHandler = CoroutineExceptionHandler { _, throwable ->
            Log.w(logTag, throwable)
        }

        CoroutineScope(Dispatchers.IO).launch(errorHandler) {
            Log.d(logTag, "Clearing cache")
            var foldersToDelete = mutableListOf<String>()
            // listFiles returns null if the directory is missing or unreadable; orEmpty below
            // turns that into no candidates, so nothing is deleted.
            val gameFolders = File(Environment.getExternalStorageDirectory().absolutePath + "/JoiPlay/games").listFiles()

            for (gameFolder in gameFolders.orEmpty()) {
                if (gameFolder.isDirectory)
                foldersToDelete.add(gameFolder.absolutePath)
            }

            // Spares folders in use: for each game, the last candidate whose path is a prefix of
            // the game's folder is dropped from the list. Example: a game in
            // games/0123456789ab/www spares games/0123456789ab.
            for (game in GlobalStore.getGameMap().map.values){
                var foundFolder = ""
                for (folder in foldersToDelete) {
                    if (game.folder.startsWith(folder)) {
                        foundFolder = folder
                    }
                }
                if (foundFolder.isNotEmpty()) {
                    foldersToDelete.remove(foundFolder)
                }
            }

            for (folder in foldersToDelete) {
                Log.d(logTag, "Deleting folder $folder")
                val folderName = File(folder).name
                // Only names of exactly 12 characters, each in 0-9 or a-f, are deleted. A folder
                // named MyGame or 0123456789AB is left alone even when no game uses it.
                if (folderName.length == 12 && folderName.matches("^[0-9a-f]+\$".toRegex())) {
                    File(folder).deleteRecursively()
                }
            }
        }.invokeOnCompletion {
            // Runs after both success and failure of the coroutine.
            stopSelf()
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
