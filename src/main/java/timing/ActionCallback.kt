package timing

import android.app.Activity
import android.view.WindowManager
import java.util.Timer
import kotlin.concurrent.schedule

/**
 * The players' screen timeout: the screen stays on while the game is played and, once `minutes`
 * pass without input, is left to the device's own timeout. Every input (onAction, called by the
 * gamepad and the players' key handling) keeps it on for another `minutes`.
 */
class ActionCallback(private val activity: Activity, private val minutes: Int) {
    var timer: Timer? = null

    init {
        onAction()
    }

    fun onAction() {
        timer?.cancel()
        activity.runOnUiThread { activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
        timer = Timer().apply {
            schedule(minutes * 60_000L) {
                activity.runOnUiThread { activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
            }
        }
    }
}
