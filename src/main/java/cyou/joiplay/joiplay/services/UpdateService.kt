/*
 * Checks a remote version list against installed packages and broadcasts the entries that have a
 * newer version. onCreate registers a channel, goes foreground with an ongoing notification, then
 * reads a JSON array from updateUrl on an IO coroutine. Entries are dropped if they lack an id or
 * name, name a package that is not installed, or have an installed versionCode at least equal to
 * versionInt; the rest become Update records. The list is serialized to JSON and broadcast to this
 * app from the main thread, and the service stops itself when the coroutine ends. showUpdates in
 * the companion object turns such a list into notifications.
 */
package cyou.joiplay.joiplay.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import android.content.Context
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.api.Servers
import cyou.joiplay.joiplay.notification.UpdateNotification
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONArray
import java.net.URL

class UpdateService : Service() {
    private val notificationId = 55827
    private val channelId = "JoiPlay.Update"
    private val updateUrl = URL(Servers.url("https://updates.example/assets/json/version.json"))

    /**
     * Holds the entry fields passed on in the broadcast. versionInt is read only for the
     * comparison and is not kept, so it is absent from the encoded JSON.
     */
    @Serializable
    data class Update(
        val id: String,
        val name: String,
        val version: String,
        val changelog: String,
        val url: String
    )

    override fun onCreate() {
        super.onCreate()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val name = getString(R.string.update_notification_channel_name)
            val descriptionText = getString(R.string.update_notification_channel_description)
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
            .setContentTitle(getString(R.string.update_notification_channel_name))
            .setContentText(getString(R.string.update_notification_content_text))
            .setStyle(NotificationCompat.BigTextStyle().bigText(getString(R.string.update_notification_content_text)))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOngoing(true)
            .setAutoCancel(false)

        val notification = builder.build()

        startForeground(notificationId, notification)

        val errorHandler = CoroutineExceptionHandler { _, throwable ->
            Log.w("UpdateService", throwable)
        }

        CoroutineScope(Dispatchers.IO).launch(errorHandler) {
            val updates: MutableList<Update> = mutableListOf()

            // A network or parse failure throws here or in JSONArray, is logged by errorHandler,
            // and ends the coroutine without any broadcast.
            val string = updateUrl.readText()
            val array = JSONArray(string)

            for (i in 0 until array.length()) {
                val jsonObject = array.getJSONObject(i)
                val id = jsonObject.optString("id", "")
                val name = jsonObject.optString("name", "")
                val version = jsonObject.optString("version", "")
                // A missing versionInt reads as 0, so any installed package counts as up to date
                // and the entry is skipped.
                val versionInt = jsonObject.optInt("versionInt", 0)
                val changelog = jsonObject.optString("changelog", "")
                val url = jsonObject.optString("url", "")

                // id and name must be non-blank; version, changelog and url may be empty strings.
                if (id.isNullOrBlank() or name.isNullOrBlank()) {
                    continue
                }

                // Skip packages that are not installed or already up to date
                try {
                    var packageMetadata = packageManager.getPackageInfo(id, PackageManager.GET_META_DATA)
                    // Example: an installed versionCode of 41 with versionInt 42 keeps the entry;
                    // a versionInt of 41 or lower skips it.
                    if (packageMetadata.versionCode >= versionInt) {
                        continue
                    }
                } catch (e : Exception) {
                    continue
                }

                updates.add(Update(id, name, version, changelog, url))
            }

            // The broadcast is posted to the main thread. It is sent even when no update
            // qualifies, carrying an empty JSON array.
            Handler(Looper.getMainLooper()).post {
                val updateFinishedIntent = Intent(UpdateFinishedReceiver.UPDATE_FINISHED)
                // setPackage limits delivery to receivers in this app.
                updateFinishedIntent.setPackage(packageName)
                updateFinishedIntent.putExtra("updates", Json.encodeToString(updates))
                sendBroadcast(updateFinishedIntent)
            }
        }.invokeOnCompletion {
            // Runs after success and after a logged failure, so the foreground service never
            // outlives the check.
            stopSelf()
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {
        /**
         * Posts one notification per update; each one opens UpdateActivity for its update.
         */
        fun showUpdates(context: Context, updates: List<Update>) {
            // Updates whose builder yields no notification are skipped. Each notification is
            // posted under its builder's updateId, so a repeated id replaces the earlier
            // notification.
            for (update in updates) {
                val builder = UpdateNotification(context, update)
                builder.show()
                builder.notification?.let {
                    NotificationManagerCompat.from(context).notify(builder.updateId, it)
                }
            }
        }
    }
}
