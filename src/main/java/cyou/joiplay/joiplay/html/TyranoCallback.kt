/*
 * Callback whose behaviour depends on mode. Mode 0 posts a TyranoRunnable to the UI thread, using
 * runnable mode 0 when external modules are allowed and mode 1 otherwise. Any other mode expects a
 * MaterialDialog; it destroys the WebView and then finishes the activity.
 */
package cyou.joiplay.joiplay.html

import com.afollestad.materialdialogs.MaterialDialog

class TyranoCallback(private val activity: TyranoActivity, private val mode: Int) : (Any?) -> Unit {
    override fun invoke(p0: Any?) {
        when (mode) {
            0 -> {
                val item: Throwable? = p0 as Throwable?

                if (activity.settings.allowExternalModules) {
                    activity.runOnUiThread(TyranoRunnable(activity, 0))
                } else {
                    activity.runOnUiThread(TyranoRunnable(activity, 1))
                }
            }

            else -> {
                val dialog: MaterialDialog = p0 as MaterialDialog

                activity.webview.destroy()
                activity.finish()
            }
        }

    }
}
