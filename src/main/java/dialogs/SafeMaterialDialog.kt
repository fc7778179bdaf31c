package dialogs

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.JoiPlay

/**
 * Shows and dismisses only while [JoiPlay.inForeground] is set; failures are printed.
 */
class SafeMaterialDialog(windowContext: Context) :
    MaterialDialog(windowContext, MaterialDialog.DEFAULT_BEHAVIOR) {

    /**
     * While the app is not in the foreground the call is dropped, so the dialog keeps its current
     * state.
     */
    final override fun dismiss() {
        if (JoiPlay.inForeground) {
            try {
                super.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Exceptions thrown while showing are printed, not rethrown.
     */
    final override fun show() {
        if (JoiPlay.inForeground) {
            try {
                super.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
