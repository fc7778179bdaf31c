/*
 * Completion handler: for a non-null cause, it logs the stack trace and shows the failure dialog
 * on the UI thread.
 */
package cyou.joiplay.joiplay.hub

import android.util.Log

class HubCallback internal constructor(
    private val activity: HubActivity
) : (Throwable?) -> Unit {
    override fun invoke(ex: Throwable?) {
        ex?.apply {
            Log.d("JoiHub", Log.getStackTraceString(this))
            activity.runOnUiThread(HubRunnable(activity))
        }
    }
}
