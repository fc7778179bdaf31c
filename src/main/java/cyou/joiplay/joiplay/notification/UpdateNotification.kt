/*
 * Builds a notification on the "JoiPlay.Update" channel announcing an available update. Tapping it
 * opens UpdateActivity with the update serialized as JSON in the "update" extra. show only builds
 * the Notification and stores it in the field; it does not post it, so the caller must pass it to
 * the notification manager.
 */
package cyou.joiplay.joiplay.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.UpdateActivity
import cyou.joiplay.joiplay.services.UpdateService
import kotlinx.serialization.json.Json

class UpdateNotification(val context: Context, val update: UpdateService.Update) {
  /**
   * Equal update ids give the same int, so posting under it replaces an earlier notice for that
   * update.
   */
  val updateId = update.id.hashCode()

  var notification: Notification? = null

  init {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val name = context.getString(R.string.update_channel)
      val description = context.getString(R.string.update_channel_desc)
      val channel = NotificationChannel("JoiPlay.Update", name, NotificationManager.IMPORTANCE_DEFAULT)
      channel.description = description
      val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      notificationManager.createNotificationChannel(channel)
    }
  }

  fun show() {
    val intent = Intent(context, UpdateActivity::class.java)
    intent.putExtra("update", Json.encodeToString(UpdateService.Update.serializer(), update))
    // A unique action per call keeps Intents unequal, so request code 0 still yields a fresh
    // PendingIntent carrying this update's extra, not a cached one.
    intent.action = "JoiPlay.Update.ACTION-${update.id}-${System.currentTimeMillis()}"
    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP

    // Android 12+ requires a mutability flag on PendingIntents; immutable means the extras cannot
    // be changed later.
    val contentPendingIntent = PendingIntent.getActivity(
      context, 0, intent, PendingIntent.FLAG_IMMUTABLE
    )

    val builder = NotificationCompat.Builder(context, "JoiPlay.Update")
    builder.apply {
      setSmallIcon(R.drawable.ic_notification)
      setContentTitle(context.getString(R.string.update_channel))
      setContentText(context.getString(R.string.update_available, update.name))
      setStyle(NotificationCompat.BigTextStyle().bigText(context.getString(R.string.update_available, update.name)))
      setPriority(NotificationCompat.PRIORITY_DEFAULT)
      // The notification is removed from the shade once tapped.
      setAutoCancel(true)
      setContentIntent(contentPendingIntent)
    }

    notification = builder.build()
  }

  companion object
}
