package cyou.joiplay.joiplay.html

import app.documents.SourceCopyTask
import functions.Consumer2

class ErrorToUiHandler(
    private val activity: HTMLActivity,
    private val callback: SourceCopyTask
) : Consumer2 {
    override fun invoke(p1: Any?): Any? {
        val err = p1 as Throwable

        // Reports the failure to the callback on the UI thread as kind 1.
        activity.runOnUiThread(
            UiCallbackRunnable(
                callback, 1
            )
        )
        return Unit; }
}
