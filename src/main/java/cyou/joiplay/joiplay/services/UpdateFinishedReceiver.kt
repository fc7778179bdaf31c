package cyou.joiplay.joiplay.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Receives UpdateService's result (the "updates" extra, a JSON list of UpdateService.Update) and
 * posts a notification for each update.
 */
class UpdateFinishedReceiver : BroadcastReceiver() {
    companion object {
        const val UPDATE_FINISHED = "JoiPlay.Update.FINISHED"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val data = intent.getStringExtra("updates") ?: return
        val updates = Json.decodeFromString(ListSerializer(UpdateService.Update.serializer()), data)
        UpdateService.showUpdates(context, updates)
    }
}
