package cyou.joiplay.joiplay.html

import app.documents.GameUrlLoadTask

class ErrorToUiHandler(
    private val activity: HTMLActivity,
    private val callback: GameUrlLoadTask
) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        // When the cache job ends, the game page is loaded by the copy task on the UI thread.
        activity.runOnUiThread(
            HtmlActionRunnable(
                callback, 1
            )
        )
        return Unit; }
}
