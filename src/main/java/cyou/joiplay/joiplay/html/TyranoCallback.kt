package cyou.joiplay.joiplay.html

import callbacks.Consumer2
import com.afollestad.materialdialogs.MaterialDialog

class TyranoCallback(private val activity: TyranoActivity, private val mode: Int) : Consumer2 {
    override fun invoke(p0: Any?): Unit? {
        when (mode) {
            0 -> {
                val item: Throwable = p0 as Throwable

                if (activity.useNodeWrapper.value) {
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

        return Unit
    }
}
